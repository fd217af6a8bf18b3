/*
 * Plugs an Arena login into the auth plugin framework and the platform sign-in interface. Login
 * shows a dialog and passes its code, message and bundle unchanged to the caller's listener.
 * signIn builds on login: a non-success code becomes a failure, and a successful bundle's id and
 * password become provider authentication info. The other operations answer at once with fixed
 * results: success with empty or no data for logout, isConnect and access tokens, false for
 * isConnected, and code 90200 for friends.
 */
package kr.co.callalin.android.sns.nxarena

import android.app.Activity
import android.content.Context
import android.os.Bundle

import kr.co.callalin.npaccount.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.extensions.isValidEmail
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaLoginDialog

class NUIArena(applicationContext: Context) :
    NPAuthPlugin(applicationContext), NXPSignIn {

    override fun getProviderCode(): Int {
        return NXToyLoginType.LoginTypeNXArena.value
    }

    override fun getServiceName(): String {
        return SERVICE_NAME
    }

    override fun login(activity: Activity, listener: NPAuthListener?) {
        // The dialog's result goes straight through to the listener, so the caller sees whatever
        // code the dialog reports.
        val dialog = NXPArenaLoginDialog.newInstance(activity)
        dialog.setResultListener { code, message, data ->
            listener?.onResult(code, message, data)
        }
        dialog.showDialog(activity, "NXPArenaLoginDialog")
    }

    override fun logout(applicationContext: Context, listener: NPAuthListener?) {
        listener?.onResult(
            AuthErrorCode.Success.value,
            null,null
        )
    }

    override fun getUserInfo(applicationContext: Context, listener: NPAuthListener?) {
        // User info is just isConnect's answer relayed, so callers get the success code and an
        // empty Bundle.
        isConnect(applicationContext){ code: Int, message: String?, userinfo: Bundle? ->

            listener?.onResult(
                code,
                message,
                userinfo
            )
        }
    }

    override fun isConnect(applicationContext: Context, listener: NPAuthListener?) {
        listener?.onResult(
            AuthErrorCode.Success.value,
            null,
            Bundle()
        )
    }

    override fun isConnected(): Boolean {
        return false
    }

    override fun getFriends(
        applicationContext: Context,
        nextPage: Boolean,
        listener: NPAuthFriendsListener?
    ) {
        // Friends always come back with code 90200, a false flag and no data, whatever nextPage
        // is.
        listener?.onResult(
            90200,
            null,
            false,
            null
        )
    }

    override fun getAccessToken(applicationContext: Context, listener: NPAuthListener?) {
        // The bundle always has both token keys, but neither holds a real token.
        listener?.onResult(
            AuthErrorCode.Success.value,
            null,
            Bundle().apply {
                putString("KEY_ACCESSTOKEN", "")
                putString("KEY_SECRETTOKEN", "")
            }
        )
    }

    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        login(activity) { code, message, data ->

            if ( AuthErrorCode.Success.value != code) {
                // The same message fills both text fields of the error.
                listener.onFailure(NXPAuthError(code, message, message))
                return@login
            }

            // A missing bundle or key gives an empty id or password rather than null.
            val arenaId = data?.getString(KEY_EMAIL_ID_TO_PASS_BUNDLE) ?: ""
            val arenaPassword = data?.getString(KEY_PASSWORD_TO_PASS_BUNDLE) ?: ""
            var cipherAddr = ""

            // Only pass the id along as an e-mail address when it is a valid one
            if (arenaId.isValidEmail()) cipherAddr = arenaId

            listener.onSuccess(
                NXPProviderAuthenticationInfo(
                    NXToyLoginType.LoginTypeNXArena.value,
                    arenaId,
                    arenaPassword.toCharArray(),
                    cipherAddr
                )
            )
        }
    }

    companion object {

        const val CODE_CLOSE_CLICK = 90203
        const val CODE_BACK_CLICK = 90204

        /**
         * signIn reads the dialog's result bundle with these keys.
         */
        const val KEY_EMAIL_ID_TO_PASS_BUNDLE = "KEY_EMAIL_ID"
        const val KEY_PASSWORD_TO_PASS_BUNDLE = "KEY_PASSWORD"

        private const val SERVICE_NAME = "Arena"

    }

}
