/*
 * Runs a browser-based console login chooser and reports a single login result. show stores the
 * activity, delegate and callbacks, builds an auth-selector URL, and starts
 * NUIConsoleLoginActivity for a result with a Custom Tabs browser package. The result is routed
 * back through NPActivityResultManager under REQUEST_CODE to onActivityResult. That method reads
 * the returned URI and then either hands off to the default selector, signs in with a web ticket
 * through the delegate, or reports an error. show must run first, because authDelegate and
 * localizedContext are lateinit and are read later.
 */
package com.callalin.platform.ui.auth.loginselector.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import kr.co.callalin.npaccount.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUICustomTabs

import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

internal class NUIConsoleWebLoginSelector {

    /**
     * Cleared by dispatchResult, so a later result does not reach the caller a second time.
     */
    private var loginCallback: ((ToyLoginResult) -> Unit)? = null
    private var moveDefaultLoginSelector: (() -> Unit)? = null
    /**
     * Held only until dispatchResult; once it is null, a sign-in step that still needs it is
     * skipped.
     */
    private var activity: Activity? = null
    private lateinit var authDelegate: NUILoginViewDelegate
    private lateinit var localizedContext: Context

    fun show(
        activity: Activity,
        authDelegate: NUILoginViewDelegate,
        moveDefaultLoginSelector: () -> Unit,
        signInCallback: (ToyLoginResult) -> Unit
    ) {
        this.activity = activity
        this.loginCallback = signInCallback
        this.moveDefaultLoginSelector = moveDefaultLoginSelector
        this.authDelegate = authDelegate
        // Set before any dispatch, because the error messages below read their strings from this
        // context.
        localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)

        val targetURL = createWebAuthUrl(activity)
        ToyLog.dd("console web login url:$targetURL")

        // With no Custom Tabs browser, the call fails at once, before any callback is registered
        // or any activity is launched.
        val customTabsPackageName = NUICustomTabs.getCustomTabBrowserPackage(activity, targetURL)
        if (customTabsPackageName == null) {
            dispatchResult(
                ToyLoginResult(
                    AuthErrorCode.CustomTabsSupportNotFound.value,
                    localizedContext.getString(R.string.npres_url_call_settings_browser_not_found)
                )
            )
            return
        }

        // Registered before startActivityForResult so that the result is routed here;
        // onActivityResult ignores requestCode.
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_CODE) { requestCode,
                                                                                             resultCode,
                                                                                             data ->
            onActivityResult(requestCode, resultCode, data)
        }

        val intent = Intent(activity, NUIConsoleLoginActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        // The launched activity receives the chosen browser package and the target URL under these
        // extra keys.
        intent.putExtra("CustomTabsPackageName", customTabsPackageName)
        intent.putExtra("TargetURL", targetURL)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * appendPath adds a segment after any path already in the InSign server URL. The result has
     * the shape
     * base/auth-selector?gid=…&type=ingame-mobile&applicationid=<package>&country=…&locale=…, and
     * the builder encodes each value.
     */
    private fun createWebAuthUrl(context: Context): String {
        val instance = NXPApplicationConfigManager.getInstance()
        val uriBuilder = Uri.parse(instance.getServerURL(NXPApplicationConfigInterface.ServerType.InSign))
            .buildUpon()
            .appendPath("auth-selector")
            .appendQueryParameter("gid", instance.getServiceId())
            .appendQueryParameter("type", "ingame-mobile")
            .appendQueryParameter("applicationid", context.applicationContext.packageName)
            .appendQueryParameter("country", NUILocaleManager.getCountry().countryCode)
            .appendQueryParameter("locale", NUILocaleManager.getLocale().localeCode)
        return uriBuilder.build().toString()
    }

    private fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result codes other than OK and CANCELED match no branch, so nothing is dispatched and
        // the callback stays set.
        when (resultCode) {
            Activity.RESULT_OK -> {
                val uriString = data?.extras?.getString("ResultUri")

                if (uriString.isNullOrEmpty()) {
                    dispatchResult(ToyLoginResult(AuthErrorCode.InternalLogicError.value, "uri is null or empty"))
                    return
                }

                ToyLog.dd("NUIConsoleWebLoginSelector.onActivityResult, uriString:$uriString")

                val uri = Uri.parse(uriString)

                when (uri.host) {
                    "nexonlogin" -> moveDefaultLoginSelector?.invoke()
                    "signinresult" -> {
                        // A missing parameter becomes an empty string. An empty or unrecognised
                        // signed_in_by then makes createProviderAuthInfo return null, which is
                        // reported as a user cancel.
                        val webTicket = uri.getQueryParameter("web_ticket") ?: ""
                        val signedInType = uri.getQueryParameter("signed_in_by") ?: ""

                        val providerAuthenticationInfo = createProviderAuthInfo(webTicket, signedInType)
                        if (providerAuthenticationInfo == null) {
                            dispatchResult(
                                ToyLoginResult(
                                    AuthErrorCode.UserCancel.value,
                                    localizedContext.getString(R.string.npres_logincancel)
                                )
                            )
                            return
                        }

                        // If activity was already cleared, no sign-in is attempted and no result
                        // is dispatched.
                        activity?.let { activity ->
                            authDelegate.signInWithAuthInfo(activity, providerAuthenticationInfo) { loginResult ->
                                if (loginResult.errorCode == AuthErrorCode.Success.value) {
                                    // The cast assumes the delegate hands back a ToyLoginResult.
                                    dispatchResult(loginResult as ToyLoginResult)
                                } else {
                                    handleSignInError(activity, loginResult as ToyLoginResult)
                                }
                            }
                        }
                    }
                    else -> dispatchResult(
                        ToyLoginResult(
                            AuthErrorCode.InternalLogicError.value,
                            "login result uri path unknown type. host:${uri.host}"
                        )
                    )
                }
            }
            Activity.RESULT_CANCELED -> {
                dispatchResult(
                    ToyLoginResult(
                        AuthErrorCode.UserCancel.value,
                        localizedContext.getString(R.string.npres_logincancel),
                    )
                )
            }
        }
    }

    /**
     * Inactive accounts and withdrawals in progress retry with pending authentication info and use
     * onLogin as the callback. onLogin sends failures back here, so repeated errors of these two
     * kinds keep retrying. Any other error is dispatched as it is.
     */
    private fun handleSignInError(activity: Activity, loginResult: ToyLoginResult) {
        val authError = AuthErrorCode.convertIntErrorCodeToEnumErrorCode(loginResult.errorCode)
        if (authError == AuthErrorCode.InactiveAccount || authError == AuthErrorCode.WithdrawalProcessingByTheUser) {
            authDelegate.signInWithPendingAuthenticationInfo(activity, ::onLogin)
        } else {
            dispatchResult(loginResult)
        }
    }

    private fun onLogin(result: NXToyResult) {
        // A result that is not a ToyLoginResult is dropped without dispatching.
        val loginResult = result as? ToyLoginResult ?: return

        if (loginResult.errorCode == AuthErrorCode.Success.value) {
            dispatchResult(loginResult)
        } else {
            activity?.let {
                handleSignInError(it, loginResult)
            }
        }
    }

    /**
     * Maps signed_in_by onto a login type: psn, xbox, steam or nintendo. Any other value is logged
     * and returns null.
     */
    private fun createProviderAuthInfo(webTicket: String, signedInBy: String): NXPProviderAuthenticationInfo? {
        val loginTypeType = when (signedInBy) {
            "psn" -> NXToyLoginType.LoginTypePSN
            "xbox" -> NXToyLoginType.LoginTypeXbox
            "steam" -> NXToyLoginType.LoginTypeSteam
            "nintendo" -> NXToyLoginType.LoginTypeNintendo
            else -> {
                ToyLog.e(Authentication.AUTHENTICATION, "[Console Web Login] Unknown providerType: $signedInBy")
                null
            }
        } ?: return null

        // The info is built with the login type and empty string fields, and the update builder
        // then attaches the web ticket.
        return NXPProviderAuthenticationInfo.UpdateBuilder(
            NXPProviderAuthenticationInfo(
                loginTypeType.value,
                "",
                "".toCharArray(),
            )
        ).setTicket(webTicket).build()
    }
    
    /**
     * State is cleared before the callback is invoked, so a second dispatch finds no callback, and
     * a callback that calls show again starts from fresh fields.
     */
    private fun dispatchResult(result: ToyLoginResult) {
        moveDefaultLoginSelector = null
        activity = null

        val callback = loginCallback
        loginCallback = null
        callback?.invoke(result)
    }

    companion object {
        /**
         * The same code is used for both the NPActivityResultManager registration and
         * startActivityForResult.
         */
        const val REQUEST_CODE = 60555
    }
}
