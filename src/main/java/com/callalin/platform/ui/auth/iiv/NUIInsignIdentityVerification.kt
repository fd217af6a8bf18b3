/*
 * Wraps the SDK's InSign verification so callers use only platform types. Target maps one-to-one
 * onto the SDK's targets, and the two single-method callbacks stand in for SDK listeners. showPage
 * creates a new SDK verifier on each call and converts its failure into an NUIError.
 */
package com.callalin.platform.ui.auth.iiv

import android.app.Activity
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.auth.iiv.NXPInsignIdentityVerification

/**
 * InSign identity verification in the platform UI's forms: the SDK's verification page
 * (NXPInsignIdentityVerification), its failure given as an NUIError.
 */
class NUIInsignIdentityVerification {
    /**
     * Each constant carries its SDK counterpart, so showPage passes target.sdkTarget and needs no
     * when branch.
     */
    enum class Target(internal val sdkTarget: NXPInsignIdentityVerification.Target) {
        SELF(NXPInsignIdentityVerification.Target.SELF),
        PARENT(NXPInsignIdentityVerification.Target.PARENT),
    }

    fun interface SuccessCallback {
        fun onSuccess(iivKey: String)
    }

    fun interface FailureCallback {
        fun onFailure(error: NUIError)
    }

    fun showPage(
        activity: Activity,
        target: Target,
        state: String,
        token: String,
        successCallback: SuccessCallback,
        failureCallback: FailureCallback,
    ) {
        // On success the verification key passes straight through. On failure a null errorText
        // becomes an empty message, while the code and detail are kept.
        NXPInsignIdentityVerification().showPage(activity, target.sdkTarget, state, token, successCallback::onSuccess) {
            failureCallback.onFailure(NUIError(it.errorCode, it.errorText ?: "", it.errorDetail))
        }
    }
}
