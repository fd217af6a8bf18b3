/*
 * Connects the Naver ID login SDK to the app's auth plugin, sign-in and OAuth interfaces.
 * Construction reads three client values from the config manager and sets up the SDK, which holds
 * the login state and tokens that every later method reads. login runs the SDK authenticate step
 * and then getUserInfo, which packs a "Bearer "-prefixed token, the profile id and the email into
 * a Bundle under the companion keys. signIn reads those keys back into an
 * NXPProviderAuthenticationInfo. getUserInfo can only succeed after a login has left the SDK state
 * at OK; otherwise it reports an expired token.
 */
package com.callalin.platform.ui.auth.provider.naver

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.NidOAuthLogin
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.auth.NXPOAuth
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

/**
 * Every instance sets up the SDK in its init block, so building one either replaces the SDK setup
 * or throws.
 */
class NUINaver(applicationContext: Context): NPAuthPlugin(applicationContext), NXPSignIn, NXPOAuth {

    init {
        val nxpApplicationConfigManager = NXPApplicationConfigManager.getInstance()

        val clientID = nxpApplicationConfigManager.naverOAuthClientId
        val clientSecret = nxpApplicationConfigManager.naverOAuthClientSecret
        val clientName = nxpApplicationConfigManager.naverOAuthClientName

        // An empty value for any of the three aborts construction with a plain Exception before
        // the SDK is touched, so whoever creates this plugin must handle that failure.
        if(clientID.isEmpty()
            || clientSecret.isEmpty()
            || clientName.isEmpty()) {
            throw Exception("Naver OAuth Client ID, Client Secret, Client Name must be set in AndroidManifest.xml")
        }

        NaverIdLoginSDK.setShowMarketLink(false)
        NaverIdLoginSDK.initialize(applicationContext, clientID, clientSecret, clientName)

        // Only the secret is masked here; the client id and name are logged as read.
        ToyLog.it(Authentication.AUTHENTICATION,
            NXPIntegrationTestCode.ActivateNaverLogin,
            "NXPNaver(), " +
                    "clientID:${nxpApplicationConfigManager.naverOAuthClientId}, " +
                    "clientSecret:***, " +
                    "clientName:${nxpApplicationConfigManager.naverOAuthClientName}"
        )
    }



    override fun getServiceName(): String {
        return SERVICE_NAME
    }

    override fun getProviderCode(): Int {
        return NXToyLoginType.LoginTypeNaver.value
    }


    /**
     * The chain is authenticate, then onSuccess, then getUserInfo, then dispatchResult. A null
     * listener still runs the whole flow, but no result is delivered.
     */
    override fun login(activity: Activity, listener: NPAuthListener?) {

        val oauthLoginCallback: OAuthLoginCallback = object : OAuthLoginCallback {
            override fun onSuccess() {
                ToyLog.dd("NaverIdLoginSDK authenticate onSuccess")

                // OAuth success alone is not reported. The profile call must also succeed. Any
                // other code from it becomes LOGIN_FAILED with an empty detail, so getUserInfo's
                // own detail text is dropped.
                getUserInfo(activity) { resultCode, errorDetail, bundle ->
                    if (NXToyErrorCode.SUCCESS.code != resultCode) {
                        ToyLog.e(
                            Authentication.AUTHENTICATION,
                            "Naver getUserInfo failed when login. resultCode: $resultCode, errorDetail: $errorDetail"
                        )
                        dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.code, "", null)
                    } else {
                        dispatchResult(NXToyErrorCode.SUCCESS.code, "", bundle)
                    }
                }
            }

            override fun onFailure(httpStatus: Int, message: String) {
                handleErrorResult()
            }

            override fun onError(errorCode: Int, message: String) {
                handleErrorResult()
            }

            // onFailure and onError both ignore their arguments and read the SDK's last error code
            // and description instead.
            private fun handleErrorResult() {
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorDesc = NaverIdLoginSDK.getLastErrorDescription()

                ToyLog.dd("NaverIdLoginSDK authenticate onFailure errorCode:$errorCode, errorDesc:$errorDesc")
                val message = "naver errcode: $errorCode, errdesc: $errorDesc"

                // Example: a user cancel or a server access-denied maps to USER_CANCELED,
                // ACTIVITY_IS_SINGLE_TASK maps to FORCE_DESTROYED, and any other code maps to
                // LOGIN_FAILED. Each case passes the raw Naver code and description in the
                // message.
                when (errorCode) {
                    NidOAuthErrorCode.CLIENT_USER_CANCEL.code,
                    NidOAuthErrorCode.SERVER_ERROR_ACCESS_DENIED.code -> {
                        dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.code, message, null)
                    }
                    NidOAuthErrorCode.ACTIVITY_IS_SINGLE_TASK.code -> {
                        dispatchResult(NXToyErrorCode.NAVERCHN_FORCE_DESTROYED.code, message, null)
                    }
                    else -> {
                        dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.code, message, null)
                    }
                }
            }

            // Results are delivered to the listener on the main thread
            private fun dispatchResult(resultCode: Int, errorDetail: String, bundle: Bundle?) {
                // A new scope is created for each dispatch and is never kept or cancelled.
                CoroutineScope(Dispatchers.Main).launch {
                    listener?.onResult(resultCode, errorDetail, bundle)
                }
            }
        }

        NaverIdLoginSDK.authenticate(activity, oauthLoginCallback)
    }

    /**
     * Success is reported right after the SDK logout call, with no outcome checked.
     */
    override fun logout(applicationContext: Context?, listener: NPAuthListener?) {
        NaverIdLoginSDK.logout()
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
    }

    override fun getUserInfo(applicationContext: Context?, listener: NPAuthListener?) {
        // When the SDK state is not OK, the method returns TOKEN_EXPIRED at once and no profile
        // request is made.
        if (false == isConnected()) {
            listener?.onResult(NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code, "", null)
            return
        }

        val naverLogin = NidOAuthLogin()
        naverLogin.callProfileApi(object : NidProfileCallback<NidProfileResponse> {

            override fun onSuccess(result: NidProfileResponse) {
                ToyLog.dd("NaverIdLoginSDK callProfileApi onSuccess result:$result")
                // With a null listener the profile result is fetched and then discarded.
                listener?.let {
                    val resultCode = NXToyErrorCode.SUCCESS.code
                    val bundle = Bundle()
                    // Null values become empty strings, so the bundle always holds all three keys.
                    // For example, a null token is stored as just "Bearer ".
                    val accessToken = NaverIdLoginSDK.getAccessToken() ?: ""
                    bundle.putString(KEY_ACCESSTOKEN, BEARER_AUTHENTICATION_PREFIX + accessToken)
                    val id = result.profile?.id ?: ""
                    bundle.putString(KEY_ID, id)
                    val email = result.profile?.email ?: ""
                    bundle.putString(KEY_EMAIL, email)

                    it.onResult(resultCode, "", bundle)
                }
            }

            // onError forwards to onFailure, so both paths report TOKEN_EXPIRED with the SDK's
            // last code and description joined by a space. The httpStatus and message passed in
            // are ignored.
            override fun onError(errorCode: Int, message: String) {
                onFailure(errorCode, message)
            }

            override fun onFailure(httpStatus: Int, message: String) {
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorDescription = NaverIdLoginSDK.getLastErrorDescription()
                listener?.onResult(NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code, ("$errorCode $errorDescription"), null)
            }
        })
    }

    /**
     * Reads the token the SDK already holds, without a network call. Only null fails; an empty
     * string is still wrapped as "Bearer " and reported as success.
     */
    override fun getAccessToken(applicationContext: Context?, listener: NPAuthListener?) {
        val accessToken: String? = NaverIdLoginSDK.getAccessToken()
        if (accessToken != null) {
            listener?.let {
                val resultCode = NXToyErrorCode.SUCCESS.code
                val bundle = Bundle()
                bundle.putString(KEY_ACCESSTOKEN, BEARER_AUTHENTICATION_PREFIX + accessToken)
                it.onResult(resultCode, "", bundle)
            }
        }
        else {
            listener?.onResult(NXToyErrorCode.NAVERCHN_GET_TOKEN_FAILED.code, "", null)
        }

    }

    override fun getFriends(applicationContext: Context?, nextPage: Boolean, listener: NPAuthFriendsListener?) {
        // Always reports this fixed code and "not supported", with false and null for the rest.
        // The context and nextPage are not used.
        listener?.onResult(90200, "not supported", false, null)
    }

    /**
     * Uses the same state test as isConnected but answers through the listener with SUCCESS or
     * NOT_CONNECTED.
     */
    override fun isConnect(applicationContext: Context?, listener: NPAuthListener?) {
        if (NaverIdLoginSDK.getState() == NidOAuthLoginState.OK) {
            listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
        }
        else {
            listener?.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code, "", null)
        }
    }

    override fun isConnected(): Boolean {
        return NaverIdLoginSDK.getState() == NidOAuthLoginState.OK
    }


    // NXPSignIn
    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        // Adapts login's bundle callback to the provider listener. On failure the result code and
        // detail go into NXPAuthError with an empty third field, and the bundle is not read.
        login(activity) { resultCode, errorDetail, bundle ->
            if (NXToyErrorCode.SUCCESS.code != resultCode) {
                listener.onFailure(
                    NXPAuthError(
                        resultCode,
                        errorDetail,
                        ""
                    )
                )
                return@login
            }

            val providerId = bundle?.getString(KEY_ID)
            // The credential is the "Bearer "-prefixed token stored by getUserInfo, handed on as a
            // char array. A null bundle gives null id, credential and email.
            val credential = bundle?.getString(KEY_ACCESSTOKEN, "")
            val email = bundle?.getString(KEY_EMAIL)
            // The email is masked in the log. "pw:pw" is literal text, not the credential.
            ToyLog.d(
                Authentication.AUTHENTICATION,
                "naver id:$providerId , pw:pw, email:${NXStringUtil.getMaskedEmail(email)}")

            listener.onSuccess(
                NXPProviderAuthenticationInfo(
                    NXToyLoginType.LoginTypeNaver.value,
                    providerId,
                    credential?.toCharArray(),
                    email
                )
            )
        }
    }


    // NXPOauth
    override fun refreshAccessToken(
        applicationContext: Context,
        callback: NXPOAuth.RefreshAccessTokenCallback
    ) {
        // Both callback methods are invoked from this coroutine on the Main dispatcher.
        CoroutineScope(Dispatchers.Main) .launch {
            val naverLogin = NidOAuthLogin()
            val isSuccess = naverLogin.refreshToken()
            // A failed refresh and a refresh that leaves an empty token both report TOKEN_EXPIRED.
            // In both cases the last error code's toString text is the second argument.
            if(isSuccess.not()) {
                callback.onFailure(
                    NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code,
                    NaverIdLoginSDK.getLastErrorCode().toString(),
                    NaverIdLoginSDK.getLastErrorDescription()
                )
                return@launch
            }

            val accessToken = NaverIdLoginSDK.getAccessToken()
            ToyLog.dd("NaverIdLoginSDK refreshAccessToken accessToken:${if (accessToken.isNullOrEmpty()) "empty" else "***"}")
            if (accessToken.isNullOrEmpty()) {
                callback.onFailure(
                    NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code,
                    NaverIdLoginSDK.getLastErrorCode().toString(),
                    NaverIdLoginSDK.getLastErrorDescription()
                )
            }
            else {
                // Returns the same "Bearer "-prefixed form that the bundles carry.
                callback.onSuccess("$BEARER_AUTHENTICATION_PREFIX$accessToken")
            }
        }
    }

    /**
     * getUserInfo and getAccessToken write with these keys and signIn reads with them, so renaming
     * one use without the others makes signIn read nulls.
     */
    companion object {
        private const val SERVICE_NAME = "naver"
        private const val KEY_ACCESSTOKEN = "KEY_ACCESSTOKEN"
        private const val KEY_ID = "KEY_ID"
        private const val KEY_EMAIL = "KEY_EMAIL"
        private const val BEARER_AUTHENTICATION_PREFIX = "Bearer "
    }
}
