package com.callalin.platform.ui.auth.delegate

import android.app.Activity
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

/**
 * What the login screens (the login selector, the console web login) ask of the sign-in: the sign-in
 * itself and the screens around it.
 */
interface NUILoginViewDelegate {
    fun loginWithType(activity: Activity, loginType: Int, listener: (NXToyResult) -> Unit)
    fun signInWithPendingAuthenticationInfo(activity: Activity, listener: (NXToyResult) -> Unit)
    fun signInWithAuthInfo(activity: Activity, authInfo: NXPProviderAuthenticationInfo, listener: (NXToyResult) -> Unit)
    fun showLoginHistoryDialog(activity: Activity)
    fun showTermsAndPrivacyPolicyWeb(activity: Activity, tos: String, title: String)
    fun showBannedUserPopup(activity: Activity, result: NXToyResult)
    fun showArenaMigrationDialog(
        activity: Activity, result: NXToyResult, providerCode: Int,
        onOk: () -> Unit, onFail: (Int, String) -> Unit
    )
}
