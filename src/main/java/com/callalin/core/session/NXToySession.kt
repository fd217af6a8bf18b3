/*
 * Holds the signed-in user's values as an immutable data class. Every value has a default, so an
 * all-default instance stands for no user.
 */
package com.callalin.core.session

import com.callalin.core.session.model.NXToyTerm

/**
 * The signed-in user as the SDK keeps it (stored as JSON). Two sessions are equal when all values are.
 */
data class NXToySession(
    val type: Int = 0,
    val userId: String = "",
    val nptoken: String = "",
    val displayName: String? = null,
    val emailId: String? = null,
    val maskedEmailId: String? = null,
    val externalAuthId: String? = null,
    val nexonSn: Long = 0L,
    val nexonNickName: String? = null,
    val nexonAuthLevel: Int = 0,
    val npaCode: String? = null,
    val umKey: String? = null,
    val signInResultType: NXPSignInResultType = NXPSignInResultType.SignIn,
    val sessionToken: String? = null,
    val loginTermsList: List<NXToyTerm>? = null,
    val platformUserIdForAutoSignIn: String? = null,
    val memberSNForAutoSignIn: Long = 0L,
) {
    /**
     * Returns a new session with only the token replaced; the receiver is unchanged, so callers
     * must keep the returned one.
     */
    fun copyWith(npToken: String): NXToySession = copy(nptoken = npToken)

    fun copyWithLoginTermsList(terms: List<NXToyTerm>): NXToySession = copy(loginTermsList = terms)
}
