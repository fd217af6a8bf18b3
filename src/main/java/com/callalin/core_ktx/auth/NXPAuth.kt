package com.callalin.core_ktx.auth

import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.requestpostman.constants.NXToyRequestMethod
import com.callalin.core.requestpostman.request.NXToyBoltV2Request
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.auth.model.NXPTurnstileProviderAuthenticationInfo
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The signed-in user's authentication calls to the toy (Bolt) server: the security (OTP / two-factor)
 * state looked up before a sign-in ends, the web token of identity verification, the primary
 * platform, and clearing the stored sign-in.
 */
object NXPAuth {

    interface EncryptForIdentityVerificationCallback {
        fun onComplete(state: String, webToken: String)
        fun onFailure(error: NXPError)
    }

    /** Forgets the signed-in user (the stored session and any pending credential). */
    @JvmStatic
    fun clearAuthInfo() {
        NXToySessionManager.getInstance().onUpdateUser(null)
    }

    /** POST /sdk/v2/encryptForIdentityVerification.nx as the signed-in user: the state and token the verification page takes. */
    @JvmStatic
    fun issueWebToken(callback: EncryptForIdentityVerificationCallback) {
        post(AuthRequest("encryptForIdentityVerification", emptyMap(), NXPIssueWebTokenResult::class.java, NXToyCryptoType.NPSN)) {
            val result = it as NXPIssueWebTokenResult
            val state = result.result.state
            val webToken = result.result.webToken
            if (it.errorCode == 0 && state != null && webToken != null) {
                callback.onComplete(state, webToken)
            } else {
                callback.onFailure(it.toError())
            }
        }
    }

    /** POST /sdk/v2/updatePrimaryPlatform.nx as the signed-in user. */
    suspend fun updatePrimaryPlatform(ppToken: String, platformType: String, platformUserID: String): Result<NXToyResult> =
        suspendCoroutine { continuation ->
            val body = mapOf("ppToken" to ppToken, "platformType" to platformType, "platformUserID" to platformUserID)
            post(AuthRequest("updatePrimaryPlatform", body, NXToyResult::class.java, NXToyCryptoType.NPSN)) {
                continuation.resume(if (it.errorCode == 0) Result.success(it) else Result.failure(it.toError()))
            }
        }

    /** The security state of a stored user (auto sign-in), by its member serial number. */
    fun getUserSecurityInfo(clientIdentifier: String, memberSN: Long, otpDeviceIdentifier: String, callback: (NXToyResult) -> Unit) {
        val body = mapOf("clientIdentifier" to clientIdentifier, "memberSN" to memberSN, "otpDeviceIdentifier" to otpDeviceIdentifier)
        post(AuthRequest("getUserSecurityInfo", body, NXToyGetUserSecurityInfoResult::class.java, NXToyCryptoType.COMMON), callback)
    }

    /** The security state of the user a provider has just signed in (with the token of a passed Turnstile check). */
    fun getUserSecurityInfo(
        providerAuthenticationInfo: NXPProviderAuthenticationInfo, clientIdentifier: String,
        otpDeviceIdentifier: String, callback: (NXToyResult) -> Unit
    ) {
        val turnstile = providerAuthenticationInfo as? NXPTurnstileProviderAuthenticationInfo
        val body = mapOf(
            "clientIdentifier" to clientIdentifier, "otpDeviceIdentifier" to otpDeviceIdentifier,
            "memType" to providerAuthenticationInfo.loginType, "memID" to providerAuthenticationInfo.id,
            "accessToken" to providerAuthenticationInfo.passwordChars?.let { String(it) },
            "turnstileToken" to turnstile?.turnstileToken, "turnstileAction" to turnstile?.turnstileAction
        )
        post(AuthRequest("getUserSecurityInfo", body, NXToyGetUserSecurityInfoResult::class.java, NXToyCryptoType.COMMON), callback)
    }

    /** The Arena two-factor state of a stored user (auto sign-in), by its platform user id. */
    fun getArenaUserSecurityInfo(platformUserId: String?, otpDeviceIdentifier: String, callback: (NXToyResult) -> Unit) {
        val body = mapOf("platformUserId" to platformUserId, "otpDeviceIdentifier" to otpDeviceIdentifier)
        post(AuthRequest("getArenaUserSecurityInfo", body, NXToyGetUserSecurityInfoResult::class.java, NXToyCryptoType.COMMON), callback)
    }

    private fun post(request: AuthRequest, callback: (NXToyResult) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(request) { callback(it) }
    }

    private fun NXToyResult.toError() = NXPError(errorCode, errorText, errorDetail)

    private class AuthRequest(
        private val endPoint: String, body: Map<String, Any?>,
        resultClass: Class<out NXToyResult>, cryptoType: NXToyCryptoType
    ) : NXToyBoltV2Request(NXToySessionManager.getInstance().authRequestCredential, cryptoType, cryptoType) {
        init {
            method = NXToyRequestMethod.POST
            setMessageBody(HashMap(body))
            setResultClass(resultClass)
        }

        override fun getEndPoint(): String = endPoint
    }

    class NXPIssueWebTokenResult(errorCode: Int, errorText: String?) : NXToyResult(errorCode, errorText) {
        @JvmField
        var result = ResultSet()

        class ResultSet {
            var state: String? = null
            var webToken: String? = null
        }
    }
}
