/*
 * Runs a second-factor check after sign-in and reports exactly one outcome to the listener given
 * to authenticateWithOtp. That listener is stored in a field that also acts as a busy flag, and
 * every dispatch helper clears it before calling it. When Arena 2FA is enabled, the provider
 * fetches the user's security info and branches on its security state. Trusted-device and email
 * states succeed at once. OTP and SMS states open a verification web page; its redirect to the
 * response scheme carries a token, which a server request validates before success is dispatched
 * and the page is closed.
 */
package kr.co.callalin.toy.android.ui.auth.otp

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import kr.co.callalin.npaccount.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPArenaProviderAuthenticationInfo
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebInfo
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.npaccount.auth.request.NXPValidateSecurityInfoWithNexonOtpRequest
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult
import com.callalin.platform.auth.util.NXPIdentifierUtil
import com.callalin.platform.ui.security.otp.OtpProvider
import kr.co.callalin.npaccount.services.NXPService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Arena 계정 2단계 인증 Provider
 *
 * Arena OTP/SMS 2FA 지원 + Nexon OTP Trusted Device 연동
 * 2단계 인증 성공 시 [com.callalin.platform.auth.model.NXPArenaProviderAuthenticationInfo] 반환
 */
internal class NXPArena2FAProvider: OtpProvider {

    /**
     * Selects the path segment that createArena2FAWebUri appends to the base URL: verify-code for
     * OTP, verify-sms for SMS.
     */
    private enum class Arena2FAType {
        ARENA_OTP,
        ARENA_SMS
    }

    /**
     * Non-null only while an authentication is in progress. Each dispatch helper nulls it before
     * calling it, so later dispatches only log and the provider can run again.
     */
    private var authenticationWithOtpListener: NXPProviderAuthenticationListener? = null

    /**
     * Read once, when the provider is constructed, from the configured ArenaFront server URL.
     */
    private val arena2FABaseUrl: String =
        "${NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.ArenaFront)}/account/gamescale"

    /**
     * Public entry point. It claims the listener slot, then either passes the info through or runs
     * the Arena security lookup.
     */
    override fun authenticateWithOtp(
        activity: Activity?,
        providerAuthenticationInfo: NXPProviderAuthenticationInfo?,
        listener: NXPProviderAuthenticationListener
    ) {
        // Rejects overlapping calls. The running listener keeps waiting, and the new listener gets
        // AlreadyRunningInAnotherProcess with empty texts.
        if (authenticationWithOtpListener != null) {
            listener.onFailure(
                NXPAuthError(
                    AuthErrorCode.AlreadyRunningInAnotherProcess.value,
                    "",
                    ""
                )
            )
            return
        }

        // Must be set before any dispatch below, because the dispatch helpers read the listener
        // only from this field.
        this.authenticationWithOtpListener = listener

        // With Arena 2FA off, no check runs. Non-null info is returned as success, and null fails
        // with OTPInternalError.
        if (!NXPService.getInstance().shouldUseArena2FA()) {
            when (providerAuthenticationInfo) {
                null -> dispatchFailedResult(AuthErrorCode.OTPInternalError.value, "OTP authentication failed.")
                else -> dispatchSuccessResult(providerAuthenticationInfo)
            }

            return
        }

        // Null info uses the session-based lookup. Info whose login type is a main provider type
        // uses the info-based lookup. Any other login type succeeds unchanged.
        when (providerAuthenticationInfo) {
            null -> authenticateWithOtp(activity, providerAuthenticationInfo)
            else -> {
                when (NXToyLoginType.isMainProviderType(providerAuthenticationInfo.loginType)) {
                    true -> authenticateWithOtp(activity, providerAuthenticationInfo)
                    else -> {
                        dispatchSuccessResult(providerAuthenticationInfo)
                    }
                }
            }
        }
    }

    private fun authenticateWithOtp(
        activity: Activity?,
        providerAuthenticationInfo: NXPProviderAuthenticationInfo?
    ) {
        // Both lookups and the web page need an Activity, so without one the attempt fails
        // immediately and frees the listener.
        if (activity == null) {
            dispatchFailedResult(AuthErrorCode.OTPInternalError.value, "OTP authentication failed.")
            return
        }

        when (providerAuthenticationInfo) {
            null -> {
                // With no info supplied, the user id comes from the OTP user session. The info
                // later passed on carries only that session's type.
                val otpUserSession: NXToySession = NXToySessionManager.getInstance().otpUserSession

                NXToyAuthManager.getInstance().getArenaUserSecurityInfo(
                    activity,
                    otpUserSession.platformUserIdForAutoSignIn
                ) { result ->
                    when (result.errorCode) {
                        AuthErrorCode.Success.value -> {
                            handleGetUserSecurityInfoResult(
                                activity, result,
                                NXPProviderAuthenticationInfo(otpUserSession.type, null, null)
                            )
                        }

                        AuthErrorCode.InactiveAccount.value -> {
                            dispatchFailedResult(
                                AuthErrorCode.InactiveAccount.value,
                                result.errorText
                            )
                        }

                        else -> {
                            dispatchFailedResult(result.errorCode, result.errorText)
                        }
                    }
                }
            }

            else -> {
                NXToyAuthManager.getInstance().getArenaUserSecurityInfo(
                    activity,
                    providerAuthenticationInfo
                ) { result ->
                    when (result.errorCode) {
                        AuthErrorCode.Success.value -> {
                            handleGetUserSecurityInfoResult(
                                activity,
                                result,
                                providerAuthenticationInfo
                            )
                        }

                        // These four account states go to the overload that attaches the provider
                        // info, and for InactiveAccount the member fields, so the caller can act
                        // on the account state.
                        AuthErrorCode.ArenaAuthNeedEmailVerification.value,
                        AuthErrorCode.ArenaAuthPasswordResetRequired.value,
                        AuthErrorCode.InactiveAccount.value,
                        AuthErrorCode.ArenaAuthReactivationRequired.value -> {
                            // Assumes every lookup result is an NXToyGetUserSecurityInfoResult.
                            dispatchFailedResult(providerAuthenticationInfo, result as NXToyGetUserSecurityInfoResult)
                        }

                        else -> {
                            dispatchFailedResult(result.errorCode, result.errorText)
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the outcome by securityState: two states open a web page, and all others dispatch
     * success directly.
     */
    private fun handleGetUserSecurityInfoResult(
        activity: Activity,
        result: NXToyResult,
        providerAuthenticationInfo: NXPProviderAuthenticationInfo
    ) {
        val result = result as NXToyGetUserSecurityInfoResult
        when (result.result.securityState) {
            NXToyGetUserSecurityInfoResult.SecurityState.ARENA_OTP_USER.value -> {
                // Destructuring takes the first two decoded parts, platform user id then security
                // id. If decoding yields fewer than two parts, the array access throws.
                val (platformUserId, securityId) = decodeSecurityData(result.result.securityId)

                showArenaSecurityWeb(activity, Arena2FAType.ARENA_OTP, platformUserId, securityId, NPAuthListener { errorCode, errorText, userInfo ->
                    handleSecurityWebResult(errorCode, errorText, activity, userInfo, platformUserId, providerAuthenticationInfo)
                })
            }
            NXToyGetUserSecurityInfoResult.SecurityState.ARENA_SMS_USER.value -> {
                val (platformUserId, securityId) = decodeSecurityData(result.result.securityId)

                showArenaSecurityWeb(activity, Arena2FAType.ARENA_SMS, platformUserId, securityId, NPAuthListener { errorCode, errorText, userInfo ->
                    handleSecurityWebResult(errorCode, errorText, activity, userInfo, platformUserId, providerAuthenticationInfo)
                })
            }
            // Trusted-device and email users need no page. The decoded ids are returned at once
            // together with this device's OTP identifier.
            NXToyGetUserSecurityInfoResult.SecurityState.ARENA_TRUSTED_DEVICE_USER.value,
            NXToyGetUserSecurityInfoResult.SecurityState.ARENA_EMAIL_USER.value -> {
                val (platformUserId, securityId) = decodeSecurityData(result.result.securityId)

                dispatchSuccessResult(
                    NXPArenaProviderAuthenticationInfo(
                        providerAuthenticationInfo,
                        platformUserId,
                        securityId,
                        NXPIdentifierUtil.getOtpDeviceIdentifier(activity),
                        result.result.securityState
                    )
                )
            }
            else -> {
                // Any other state passes the raw securityId through undecoded, with an empty
                // platform user id.
                dispatchSuccessResult(
                    NXPArenaProviderAuthenticationInfo(
                        providerAuthenticationInfo,
                        "",
                        result.result.securityId,
                        NXPIdentifierUtil.getOtpDeviceIdentifier(activity),
                        result.result.securityState
                    )
                )
            }
        }
    }

    /**
     * Receives the outcome of the verification page. Every branch both dispatches a result and
     * closes the page.
     */
    private fun handleSecurityWebResult(
        errorCode: Int, errorText: String,
        activity: Activity, userInfo: Bundle,
        platformUserId: String, authenticationInfo: NXPProviderAuthenticationInfo
    ) {
        when (errorCode) {
            AuthErrorCode.Success.value -> {
                // This key matches the Bundle filled from the redirect query in
                // showArenaSecurityWeb.
                val mfaVerifyResultToken = userInfo.getString("mfaVerifyResultToken")
                // A redirect that lacks the token parameter arrives here as null, so the attempt
                // fails and the page is closed.
                if (mfaVerifyResultToken == null) {
                    dispatchFailedResult(AuthErrorCode.OTPInternalError.value, "OTP authentication failed.")
                    NUIWeb.closeWeb(activity)

                    return
                }

                val deviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity)

                // validateSecurityInfo suspends; MainScope runs it on the main dispatcher, so
                // dispatch and closeWeb happen on the main thread. The result is dispatched before
                // the page is closed.
                MainScope().launch {
                    // Success uses the securityId and state returned by validation, not the values
                    // decoded before the page was opened.
                    validateSecurityInfo(mfaVerifyResultToken, deviceIdentifier, platformUserId).onSuccess { result ->
                        val (securityId, securityState) = result

                        dispatchSuccessResult(
                            NXPArenaProviderAuthenticationInfo(
                                authenticationInfo,
                                platformUserId,
                                securityId,
                                NXPIdentifierUtil.getOtpDeviceIdentifier(activity),
                                securityState
                            )
                        )

                        NUIWeb.closeWeb(activity)
                    }.onFailure { error ->
                        error as NUIError

                        // validateSecurityInfo only ever fails with NUIError, so the cast on the
                        // line above holds for its results.
                        dispatchFailedResult(error.code, error.message)
                        NUIWeb.closeWeb(activity)
                    }
                }
            }
            else -> {
                // Any non-success code from the web layer ends the attempt with that code and
                // text.
                dispatchFailedResult(errorCode, errorText)
                NUIWeb.closeWeb(activity)
            }
        }
    }

    /**
     * Opens the verification page without a title bar or back button. Success arrives only through
     * the scheme action, and errors only through the web callback.
     */
    private fun showArenaSecurityWeb(
        activity: Activity, type: Arena2FAType,
        platformUserId: String, securityId: String,
        authListener: NPAuthListener
    ) {
        val webUri = createArena2FAWebUri(
            type, platformUserId, NXPIdentifierUtil.getOtpDeviceIdentifier(activity), securityId
        )

        NUIWeb.showWeb(activity, NUIWebInfo(webUri.toString()).apply {
            setHasTitleBar(false)
            setBackButtonHidden(true)

            // The verification page returns its result token through this scheme
            addSchemeAction(RESPONSE_SCHEME) { url: String ->
                val userInfo = Bundle().apply {
                    // getQueryParameter returns null when the parameter is absent;
                    // handleSecurityWebResult turns that into a failure.
                    putString("mfaVerifyResultToken", Uri.parse(url).getQueryParameter("mfaVerifyResultToken"))
                }
                authListener.onResult(AuthErrorCode.Success.value, "", userInfo)
            }
        }, true) { errorCode: Int, errorText: String ->
            if (errorCode != AuthErrorCode.Success.value) {
                // Only error codes from the web view are forwarded. A success callback there is
                // ignored, because success comes through the scheme action.
                authListener.onResult(errorCode, errorText, Bundle())
                NUIWeb.closeWeb(activity)
            }
        }
    }

    /**
     * Example: OTP yields
     * base/verify-code?gid=…&globalUserNo=…&deviceId=…&mfaVerifyToken=…&locale=…, where the
     * decoded security id is sent as mfaVerifyToken.
     */
    private fun createArena2FAWebUri(
        type: Arena2FAType,
        platformUserId: String,
        deviceId: String,
        mfaVerifyToken: String
    ): Uri =
        with(Uri.parse(arena2FABaseUrl).buildUpon()) {
            when (type) {
                Arena2FAType.ARENA_OTP -> {
                    appendPath("verify-code")
                }
                Arena2FAType.ARENA_SMS -> {
                    appendPath("verify-sms")
                }
            }

            // Uri.Builder encodes each query value, so ids containing reserved characters survive
            // intact.
            appendQueryParameter("gid", NXPApplicationConfigManager.getInstance().serviceId)
            appendQueryParameter("globalUserNo", platformUserId)
            appendQueryParameter("deviceId", deviceId)
            appendQueryParameter("mfaVerifyToken", mfaVerifyToken)
            appendQueryParameter("locale", NUILocaleManager.locale.localeCode)

            build()
        }

    /**
     * Wraps the callback request in a suspend call. Failures come back as Result.failure(NUIError)
     * rather than being thrown. On success the pair holds securityId then securityState.
     */
    private suspend fun validateSecurityInfo(
        mfaVerifyResultToken: String,
        deviceIdentifier: String,
        globalUserNo: String
    ): Result<Pair<String, Int>> = suspendCancellableCoroutine { continuation ->
        NXToyRequestPostman.getInstance().postRequest(
            NXPValidateSecurityInfoWithNexonOtpRequest(
                globalUserNo, deviceIdentifier, mfaVerifyResultToken
            ),
            NXToyRequestListener { result ->
                if (result.errorCode == AuthErrorCode.Success.value) {
                    // Assumes the validation response is an NXToyGetUserSecurityInfoResult, like
                    // the lookup response.
                    val securityInfo = (result as NXToyGetUserSecurityInfoResult).result
                    continuation.resume(Result.success(securityInfo.securityId to securityInfo.securityState))
                } else {
                    continuation.resume(Result.failure(NUIError(result.errorCode, result.errorText)))
                }
            }
        )
    }

    /**
     * Base64-decodes, splits on '|' and drops only trailing empty pieces. Example: "a|b||" becomes
     * ["a","b"], while "|b" keeps its leading empty piece and becomes ["","b"].
     */
    private fun decodeSecurityData(securityId: String) =
        securityId.base64DecodeStr().split(Regex("[|]")).asReversed().dropWhile { it.isEmpty() }.asReversed().toTypedArray()


    /**
     * Clears the field before calling onSuccess, so the listener may start a new authentication
     * from inside its callback.
     */
    private fun dispatchSuccessResult(providerAuthenticationInfo: NXPProviderAuthenticationInfo) {
        when (val listener = this.authenticationWithOtpListener) {
            null -> {
                ToyLog.dd("NXPArena2FAProvider listener is null. Cannot dispatch success result.")
            }
            else -> {
                this.authenticationWithOtpListener = null
                listener.onSuccess(providerAuthenticationInfo)
            }
        }
    }

    /**
     * Failure overload for the account-state errors from the info-based lookup; it attaches extra
     * data for the caller.
     */
    private fun dispatchFailedResult(
        providerAuthenticationInfo: NXPProviderAuthenticationInfo,
        getUserSecurityInfoResult: NXToyGetUserSecurityInfoResult
    ) {
        when (val listener: NXPProviderAuthenticationListener? = this.authenticationWithOtpListener) {
            null -> {
                ToyLog.dd("NXPArena2FAProvider listener is null. Cannot dispatch failed result.")
            }
            else -> {
                this.authenticationWithOtpListener = null

                // The server error text is used for both message fields.
                val error = NXPAuthError(
                    getUserSecurityInfoResult.errorCode, getUserSecurityInfoResult.errorText, getUserSecurityInfoResult.errorText
                )
                // Callers read the supplied provider info back under this key.
                error.dataSet.put(
                    "NXPProviderAuthenticationInfo",
                    providerAuthenticationInfo
                )

                // Only InactiveAccount adds member fields, taken from the lookup result.
                if (error.errorCode == AuthErrorCode.InactiveAccount.value) {
                    error.dataSet.put("userID", getUserSecurityInfoResult.result.guid)
                    error.dataSet.put("memberId", getUserSecurityInfoResult.result.memberId)
                    error.dataSet.put("memberType", getUserSecurityInfoResult.result.memberType)
                }

                listener.onFailure(error)
            }
        }
    }

    /**
     * Plain failure path used for every other error. It also clears the listener first.
     */
    private fun dispatchFailedResult(errorCode: Int, errorText: String) {
        when (val listener = this.authenticationWithOtpListener) {
            null -> {
                ToyLog.dd("NXPArena2FAProvider listener is null. Cannot dispatch failed result.")
            }
            else -> {
                this.authenticationWithOtpListener = null
                listener.onFailure(NXPAuthError(errorCode, errorText, errorText))
            }
        }
    }

    companion object {
        /**
         * Must equal the redirect URL the verification page navigates to, or the scheme action
         * never fires and no token arrives.
         */
        private const val RESPONSE_SCHEME = "gamescale://signin/arena/2fa/verify"
    }

}
