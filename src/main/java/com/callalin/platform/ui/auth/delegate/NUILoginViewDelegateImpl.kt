/*
 * Implements NUILoginViewDelegate as a singleton with no fields, which the login screens call. The
 * three sign-in methods each pass the activity and their argument to the NXToyAuthManager instance
 * and hand every result to the caller's listener as is. The show methods each build one dialog and
 * show it on the given activity under a fixed tag. Because nothing is kept between calls, the
 * methods can be called in any order.
 */
package com.callalin.platform.ui.auth.delegate

import android.app.Activity
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.NUIAuth
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog

/**
 * The login screens' delegate: sign-ins go to the SDK's auth manager (which stores the session), the
 * screens around them are the platform's dialogs.
 */
object NUILoginViewDelegateImpl : NUILoginViewDelegate {
    /**
     * The login type is passed to the auth manager untouched, and its result reaches the listener
     * without any mapping.
     */
    override fun loginWithType(activity: Activity, loginType: Int, listener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().loginWithType(activity, loginType) { listener(it) }
    }

    override fun signInWithPendingAuthenticationInfo(activity: Activity, listener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().signInWithPendingAuthenticationInfo(activity) { listener(it) }
    }

    override fun signInWithAuthInfo(activity: Activity, authInfo: NXPProviderAuthenticationInfo, listener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().signInWithAuthInfo(activity, authInfo) { listener(it) }
    }

    override fun showLoginHistoryDialog(activity: Activity) {
        // Always opens the history dialog in its AGREE alert type.
        NXPLoginHistoryDialog.newInstance(activity, NXPLoginHistoryAlertType.AGREE).showDialog(activity, "NXPLoginHistoryDialog")
    }

    override fun showTermsAndPrivacyPolicyWeb(activity: Activity, tos: String, title: String) {
        // The tos string is the page the web info is built from, and the title is set on that info
        // before the dialog is created.
        NUIWebDialog.newInstance(activity, NUIWebInfo(tos).apply { setTitle(title) }, false).showDialog(activity, "NUIWebDialog")
    }

    override fun showBannedUserPopup(activity: Activity, result: NXToyResult) {
        // Shows the error text with the code in parentheses: errorText "Banned" and errorCode 1234
        // show as "Banned(1234)".
        showMessage(activity, "${result.errorText}(${result.errorCode})")
    }

    override fun showArenaMigrationDialog(
        activity: Activity, result: NXToyResult, providerCode: Int,
        onOk: () -> Unit, onFail: (Int, String) -> Unit
    ) {
        // The callbacks go to NUIAuth unwrapped, so onOk and onFail fire exactly as NUIAuth calls
        // them.
        NUIAuth.showArenaMigrationDialog(activity, result, providerCode, onOk, onFail)
    }

    /**
     * Shows a message with a single confirm button that has no listener of its own; its label is
     * localized through NUILocaleManager.
     */
    private fun showMessage(activity: Activity, message: String) {
        NUIAlertDialog(activity).apply {
            setMessage(message)
            setPositiveButton(NUILocaleManager.getString(activity, R.string.confirm), null)
        }.show()
    }
}
