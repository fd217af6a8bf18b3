/*
 * Checks that the numeric codes of the error and login enums stay consistent. Numbers map back to
 * their constants, each enum's values are distinct, and codes compared across enums match. The
 * login-type helpers must also sort types into valid logins and main providers.
 */
package com.callalin.core

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.NXPErrorCode
import kr.co.callalin.npaccount.auth.AuthErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreCodesTest {
    @Test
    fun errorCodesMapBackFromTheirNumbersAndUnknownNumbersGiveUnknown() {
        assertEquals(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE,
            NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.code))
        // A number with no constant falls back to UNKNOWN instead of null or an exception.
        assertEquals(NXToyErrorCode.UNKNOWN, NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(123456789))
        assertEquals(AuthErrorCode.TokenExpired, AuthErrorCode.convertIntErrorCodeToEnumErrorCode(AuthErrorCode.TokenExpired.value))
        // every number stands for one constant only, in each enum
        assertEquals(NXToyErrorCode.values().size, NXToyErrorCode.values().map { it.value }.toSet().size)
        assertEquals(AuthErrorCode.values().size, AuthErrorCode.values().map { it.value }.toSet().size)
    }

    @Test
    fun codesThatTheTreeComparesAcrossEnumsAgree() {
        // Each line pins a pair of constants from two enums that must carry the same number, so
        // renumbering either side fails here.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, AuthErrorCode.InvalidAuth.value)
        assertEquals(NXToyErrorCode.INACTIVE_ACCOUNT.code, AuthErrorCode.InactiveAccount.value)
        assertEquals(NXToyErrorCode.USER_CANCEL.code, AuthErrorCode.UserCancel.value)
        assertEquals(NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.code, AuthErrorCode.AlreadyRunningInAnotherProcess.value)
        assertEquals(NXToyErrorCode.NETWORK_UNAVAILABLE.code, NXPErrorCode.NETWORK_UNAVAILABLE.code)
        // the community shifts codes below 100 onto COMMUNITY_NOT_AVAILABLE: no other code may lie there
        val shifted = (NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code - 100)..(NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code + 99)
        // If COMMUNITY_NOT_AVAILABLE were 5000, the range would run from 4900 to 5099, and the
        // filter must return that constant alone.
        assertEquals(listOf(NXToyErrorCode.COMMUNITY_NOT_AVAILABLE), NXToyErrorCode.values().filter { it.code in shifted })
    }

    @Test
    fun loginTypesTellSignedInAndMainProvidersApart() {
        // The not-logged-in type and an unknown 999 are both invalid. A guest is a valid login
        // but, like PlayNow, not a main provider, while Google is one.
        assertFalse(NXToyLoginType.isValidLoginType(NXToyLoginType.LoginTypeNotLogined.value))
        assertFalse(NXToyLoginType.isValidLoginType(999))
        assertTrue(NXToyLoginType.isValidLoginType(NXToyLoginType.LoginTypeGuest.value))
        assertFalse(NXToyLoginType.isMainProviderType(NXToyLoginType.LoginTypeGuest.value))
        assertFalse(NXToyLoginType.isMainProviderType(NXToyLoginType.LoginTypePlayNow.value))
        assertTrue(NXToyLoginType.isMainProviderType(NXToyLoginType.LoginTypeGoogle.value))
        // An unknown negative number converts to the not-logged-in type.
        assertEquals(NXToyLoginType.LoginTypeNotLogined, NXToyLoginType.convertIntLoginTypeToEnumLoginType(-5))
    }
}
