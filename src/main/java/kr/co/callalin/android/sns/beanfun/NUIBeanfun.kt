package kr.co.callalin.android.sns.beanfun

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.net.toUri

import com.callalin.core.android.NXPApplicationConfigManager
import kr.co.callalin.npaccount.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.util.NXJsonUtil
import com.callalin.npaccount.R
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.NXToyLocaleManager

import org.json.JSONObject

class NUIBeanfun(applicationContext: Context?) : NPAuthPlugin(applicationContext), NXPSignIn {
    override fun getServiceName(): String {
        return SERVICE_NAME
    }

    override fun isConnected(): Boolean {
        return false
    }

    override fun getProviderCode(): Int {
        return NXToyLoginType.LoginTypeBeanfun.value
    }

    override fun login(activity: Activity, listener: NPAuthListener) {
        val applicationConfigManager = NXPApplicationConfigManager.getInstance()
        val packageName = activity.applicationContext.packageName
        val gamaId = applicationConfigManager.getBeanfunClientId()
        val gameName = applicationConfigManager.getBeanfunGameName()
        // If either config value is empty, the listener gets BeanfunInvalidClientId and neither
        // the app path nor the web path runs.
        if (gamaId.isEmpty() || gameName.isEmpty()) {
            listener.onResult(
                AuthErrorCode.BeanfunInvalidClientId.value,
                "beanfun clientID is invalid.",
                null
            )
            return
        }
        val signInIntent = getBeanfunAppLoginIntent(packageName, gamaId, gameName)
        val isBeanfunAppInstalledAndSupportSsoLogin =
            signInIntent.resolveActivity(activity.packageManager) != null
        if (isBeanfunAppInstalledAndSupportSsoLogin) {
            startBeanfunLoginWithApp(activity, signInIntent, listener)
        } else {
            startBeanfunLoginWithWebView(activity, listener)
        }
    }

    @Throws(Exception::class)
    override fun logout(applicationContext: Context?, listener: NPAuthListener?) {
        // Logout does nothing but still reports success, with the message "not supported".
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "not supported", null)
    }

    override fun getUserInfo(applicationContext: Context?, listener: NPAuthListener?) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", Bundle())
    }

    @Throws(java.lang.Exception::class)
    override fun getFriends(
        applicationContext: Context?,
        nextPage: Boolean,
        listener: NPAuthFriendsListener?
    ) {
        // Unlike the other unsupported calls, this one answers with the code 90200 instead of
        // success, and with no friends data.
        listener?.onResult(
            90200,
            "not supported",
            false,
            null
        )
    }

    @Throws(java.lang.Exception::class)
    override fun getAccessToken(applicationContext: Context?, listener: NPAuthListener?) {
        val result = Bundle()
        // The token entry is always an empty string here, even after a successful login.
        result.putString("KEY_ACCESSTOKEN", "")
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", result)
    }

    override fun isConnect(applicationContext: Context?, listener: NPAuthListener?) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
    }

    override fun signIn(
        activity: Activity,
        listener: NXPProviderAuthenticationListener
    ) {
        // The lambda is the NPAuthListener for login. Any code other than NXToyErrorCode.SUCCESS
        // goes to onFailure, with the message used as both text fields of NXPAuthError.
        login(activity) { resultCode, errorMsg, resultData ->
            if (NXToyErrorCode.SUCCESS.code != resultCode) {
                listener.onFailure(NXPAuthError(resultCode, errorMsg, errorMsg))
                return@login
            }

            // When resultData is null, accessToken is null, so the provider info gets a null char
            // array rather than an empty one.
            val accessToken = resultData?.getString("KEY_ACCESSTOKEN", "")
            val providerInfo = NXPProviderAuthenticationInfo(
                NXToyLoginType.LoginTypeBeanfun.value,
                "",
                accessToken?.toCharArray(), ""
            )
            listener.onSuccess(providerInfo)
        }
    }

    private fun getBeanfunAppLoginIntent(packageName: String, gamaId: String, gameName: String): Intent {
        val signInAppUri = "beanfunapp://gameLogin".toUri()
        val signInIntent = Intent(Intent.ACTION_VIEW).apply {
            data = signInAppUri
        }
        // The request goes to the beanfun app as one JSON string extra named openid_request_data,
        // with the keys packageName, gamaId and gameName.
        val signInIntentData = JSONObject()
        signInIntentData.put("packageName", packageName)
        signInIntentData.put("gamaId", gamaId)
        signInIntentData.put("gameName", gameName)
        signInIntent.putExtra("openid_request_data", signInIntentData.toString())

        return signInIntent
    }

    private fun startBeanfunLoginWithApp(activity: Activity, intent: Intent, listener: NPAuthListener) {
        // Reports a failed sign-in to the listener without result data
        val finishSignIn: (Int, String) -> Unit = { code, message ->
            listener.onResult(code, message, null)
        }
        // The callback must be registered before startActivityForResult below. It is keyed by
        // REQ_BEANFUN_LOGIN, and the inner check ignores results for other request codes.
        NPActivityResultManager.getInstance()
            .registerActivityResultCallback(REQ_BEANFUN_LOGIN) { requestCode, resultCode, data ->
                if (requestCode == REQ_BEANFUN_LOGIN) {
                    // Any result other than RESULT_OK is reported as UserCancel with the localized
                    // login-cancel text, whatever the app's actual reason was.
                    if (resultCode != Activity.RESULT_OK) {
                        val cancelCode = AuthErrorCode.UserCancel.value
                        val cancelMessage =
                            NXToyLocaleManager.getInstance(activity.applicationContext)
                                .getString(R.string.npres_logincancel)
                        finishSignIn(cancelCode, cancelMessage)
                        return@registerActivityResultCallback
                    }

                    if (data == null) {
                        finishSignIn(AuthErrorCode.BeanfunInvalidSignInResponse.value, "beanfun signIn response is invalid.")
                        return@registerActivityResultCallback
                    }

                    // The app's answer is read from the openid_result_data string extra. A missing
                    // or empty value counts as an invalid response, the same as a null intent.
                    val jsonData = data.getStringExtra("openid_result_data")
                    if (jsonData.isNullOrEmpty()) {
                        finishSignIn(AuthErrorCode.BeanfunInvalidSignInResponse.value, "beanfun signIn response is invalid.")
                        return@registerActivityResultCallback
                    }

                    // Only accessToken is taken from the parsed NUIBeanfunOpenIdResult. An empty
                    // token is also reported as BeanfunInvalidSignInResponse.
                    val results = NXJsonUtil.fromObject(jsonData, NUIBeanfunOpenIdResult::class.java)
                    val accessToken = results.accessToken
                    if (accessToken.isEmpty()) {
                        finishSignIn(AuthErrorCode.BeanfunInvalidSignInResponse.value, "beanfun signIn response is invalid.")
                        return@registerActivityResultCallback
                    }

                    var resultData = Bundle()
                    resultData.putString("KEY_ACCESSTOKEN", accessToken)
                    listener.onResult(AuthErrorCode.Success.value, "", resultData)
                }
            }

        activity.startActivityForResult(intent, REQ_BEANFUN_LOGIN)
    }

    private fun startBeanfunLoginWithWebView(activity: Activity, listener: NPAuthListener) {
        val applicationConfigManager = NXPApplicationConfigManager.getInstance()
        val gamaId = applicationConfigManager.getBeanfunClientId()
        if (gamaId.isEmpty()) {
            listener.onResult(
                AuthErrorCode.BeanfunInvalidClientId.value,
                "beanfun clientID is invalid.",
                null
            )
            return
        }
        // The client id is checked again here, and the dialog then opens the beanfun OpenID login
        // page for that client id, with the title bar hidden.
        val loginUrl = "https://openid.beanfun.com/Login?clientId=${gamaId}"
        val webInfo = NXPWebInfo(loginUrl)
        webInfo.setTitleBar(false)
        val beanfunLoginDialog = NUIBeanfunLoginWebDialog.newInstance(activity, webInfo)
        // A page load failure and the user closing the dialog share this handler. Both dismiss the
        // dialog and are reported to the listener as UserCancel.
        val finishSignIn: () -> Unit = {
            beanfunLoginDialog.dismiss()
            listener.onResult(
                AuthErrorCode.UserCancel.value,
                NXToyLocaleManager.getInstance(activity.applicationContext)
                    .getString(R.string.npres_logincancel),
                null
            )
        }
        beanfunLoginDialog.setFailListener(finishSignIn)
        beanfunLoginDialog.setCloseListener(finishSignIn)
        // The dialog also passes an expiry value, but only the access token is forwarded, in the
        // same KEY_ACCESSTOKEN Bundle format the app path uses.
        beanfunLoginDialog.setSuccessListener { accessToken, _ ->
            beanfunLoginDialog.dismiss()
            val resultData = Bundle()
            resultData.putString("KEY_ACCESSTOKEN", accessToken)
            listener.onResult(AuthErrorCode.Success.value, "", resultData)
        }
        beanfunLoginDialog.showDialog(activity, "NUIBeanfunLoginWebDialog")
    }

    companion object {
        private const val SERVICE_NAME = "beanfun"
        /**
         * The same constant is used for the callback registration and for startActivityForResult,
         * so the two must stay equal for the result to reach the callback.
         */
        private const val REQ_BEANFUN_LOGIN = 0xBEAF
    }
}
