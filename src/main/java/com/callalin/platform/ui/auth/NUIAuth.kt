/*
 * Drives account-level UI flows on top of the session manager, request postman and provider
 * managers: sign-out with optional confirmation, account deletion, parental identity verification,
 * Arena account migration, terms agreement and password reset for a pending user. Most entry
 * points first read state from NXToySessionManager and stop early with an NUIError when the
 * session type or pending data does not fit. Otherwise they post a request or open a dialog and
 * report back through a callback. Sign-out is a chain: requestSignOut posts the logout request and
 * clears NXPAuth data, disconnectAuthProvider then logs out the SNS and login providers, and the
 * caller's callback runs last. Server results are turned into NUIError by toUiError, which returns
 * null on success, so a null error means success throughout.
 */
package com.callalin.platform.ui.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationManager
import kr.co.callalin.npaccount.auth.AuthErrorCode
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.utils.NXPActivityUtil
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.auth.NXPUpdatedUser
import com.callalin.platform.auth.playnow.NXPLocalCredential
import com.callalin.platform.ui.R
import kr.co.callalin.npaccount.auth.account.AccountDeletionAlertInfo as NUIAccountDeletionAlertInfo
import kr.co.callalin.npaccount.auth.account.NXPAccountFactory as NUIAccountFactory
import com.callalin.platform.ui.auth.account.view.NXPAccountDeletionAlertDialog
import com.callalin.platform.ui.auth.iiv.NUIInsignIdentityVerification
import com.callalin.platform.ui.auth.migration.arena.NUIArenaAccountMigrationDialog
import com.callalin.platform.ui.auth.provider.NXPProviderManager
import com.callalin.platform.ui.auth.provider.arena.view.NXPArenaChangePasswordDialog
import com.callalin.platform.ui.auth.provider.arena.view.NXPArenaResetPasswordDialog
import com.callalin.platform.ui.auth.provider.guest.NXPGuest
import com.callalin.platform.ui.auth.provider.playnow.NXPPlayNow
import com.callalin.platform.ui.auth.sns.NXPSNSManager
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import kr.co.callalin.npaccount.listener.AlertDialogCallback as NUIAlertDialogCallback
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.policy.NXPPolicyManager
import com.callalin.platform.ui.util.NUIBindingAdapter
import com.callalin.platform.ui.util.NUILocaleManager
import java.util.concurrent.atomic.AtomicReference
import kr.co.callalin.npaccount.auth.request.NXPSendEmailForUnprotectNUserRequest
import kr.co.callalin.npaccount.auth.request.NXToyLogoutSVCRequest
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo

/**
 * The object keeps no Activity in a field; applicationContext is fetched from
 * NXPApplicationManager on every access, and each activity is used only inside the call that
 * receives it.
 */
@SuppressLint("StaticFieldLeak")
object NUIAuth {

    /**
     * Used by verifyParentalIdentity. onSuccess gets the key from the identity verification page.
     * onFailure gets the error only after the user has dismissed the error dialog.
     */
    interface VerifyParentalIdentityCallback {
        fun onSuccess(iivKey: String)
        fun onFailure(error: NUIError)
    }

    /**
     * The [Context] is using when the NUIAuth requires a Context object: the application's.
     */
    val applicationContext: Context
        get() = NXPApplicationManager.getInstance()

    /**
     * Signs out of the current account.
     *
     * @param callback The callback to run after signing out is complete.
     */
    @JvmStatic
    fun signOut(activity: Activity, callback: (NUIError?) -> Unit) {
        // Reads the configured logout-popup flag and passes it on, giving Java callers a
        // two-argument form; Java cannot use the Kotlin default value of the overload below.
        signOut(activity, NXPApplicationConfigManager.getInstance().getLogoutPopupEnabled(), callback)
    }

    /**
     * Signs out of the current account, optionally asking the user for confirmation first.
     *
     * @param callback The callback to run after signing out is complete.
     */
    @JvmStatic
    fun signOut(
        activity: Activity,
        shouldShowAlertPopup: Boolean = NXPApplicationConfigManager.getInstance().getLogoutPopupEnabled(),
        callback: (NUIError?) -> Unit
    ) {
        // User-facing strings come from this localized context rather than straight from the
        // activity.
        val currentContext = NUILocaleManager.localizedContext(activity.applicationContext)
        val loginType = NXToySessionManager.getInstance().session.type

        // Sign-out is refused for PlayNow sessions: the callback gets Unsupported at once, and no
        // request is sent and no provider is touched.
        if (NXToyLoginType.LoginTypePlayNow.value == loginType) {
            callback(
                    NUIError(
                            AuthErrorCode.Unsupported.value,
                            currentContext.getString(R.string.npres_unsupported_when_logged_in_playnow)
                    )
            )
            return
        }

        // A finishing or non-running activity cannot host a dialog, so in that case sign-out goes
        // ahead without asking, even when shouldShowAlertPopup is true.
        val isFinishing = NXPActivityUtil.isNotRunningActivity(activity)
        val canShowPopup = !isFinishing
        if (canShowPopup && shouldShowAlertPopup) {
            // The message text is built on the caller's thread; only creating and showing the
            // dialog is moved to the UI thread.
            val maskedEmailId = NXToySessionManager.getInstance().session.maskedEmailId
            val loginTypeText = NUIBindingAdapter.getLoginTypeFormatText(applicationContext, loginType, maskedEmailId)
            val logoutQuestion = currentContext.getString(R.string.npres_logout_question)
            val messageText = "$loginTypeText\n\n$logoutQuestion"

            // signOut returns right after posting this block, so the callback always fires later,
            // from one of the dialog's listeners.
            activity.runOnUiThread {
                val dialog = NUIAlertDialog(activity)
                dialog.setMessage(messageText)
                // Only the confirm button starts the real sign-out. The cancel button and a back
                // or outside cancel both report LOGOUT_USER_CANCELED with the same message.
                dialog.setPositiveButton(currentContext.getString(R.string.confirm)) {
                    internalSignOut(callback)
                }
                dialog.setNegativeButton(currentContext.getString(R.string.npres_cancel)) {
                    callback.invoke(
                            NUIError(
                                    NXToyErrorCode.LOGOUT_USER_CANCELED.value,
                                    currentContext.getString(R.string.npres_logout_cancel_message)
                            )
                    )
                }
                dialog.setOnCancelListener {
                    callback.invoke(
                            NUIError(
                                    NXToyErrorCode.LOGOUT_USER_CANCELED.value,
                                    currentContext.getString(R.string.npres_logout_cancel_message)
                            )
                    )
                }
                dialog.show()
            }
            return
        }

        // Reached when no popup is wanted or the activity cannot show one.
        internalSignOut(callback)
    }

    /**
     * Continues a login whose result needs Arena account migration. A result that is not a
     * ToyLoginResult is only logged, and neither callback runs in that case.
     */
    fun showArenaMigrationDialog(
            activity: Activity,
            result: NXToyResult,
            lastTriedProviderCode: Int,
            successCallback: () -> Unit,
            failCallback: (Int, String) -> Unit
    ) {
        if (result !is ToyLoginResult) {
            ToyLog.e(
                    Authentication.AUTHENTICATION,
                    "[LoginSelector] signInResult type is unexpected. resultClass:${result::class.java.name}"
            )
            return
        }

        val arenaResult = result.result
        // The session credential is replaced with the result's guid and token before the dialog
        // opens. The dialog itself gets the previous guid, member id and member type, plus the
        // same token and the provider code last tried.
        val credential = NXPAuthRequestCredential(arenaResult.guid, arenaResult.token)
        NXToySessionManager.getInstance().onUpdateCredential(credential)

        val dialog = NUIArenaAccountMigrationDialog.newInstance(
                activity,
                arenaResult.prevGuid,
                arenaResult.prevMemberId,
                arenaResult.prevMemberType,
                arenaResult.token,
                lastTriedProviderCode
        )

        dialog.callback = object : NUIArenaAccountMigrationDialog.Callback {
            override fun onComplete() {
                successCallback.invoke()
            }

            override fun onFailure(errorCode: Int, errorMessage: String?) {
                // failCallback takes a non-null String, so a missing message becomes an empty
                // string.
                failCallback.invoke(errorCode, errorMessage ?: "")
            }
        }

        dialog.showDialog(activity, "NUIArenaAccountMigrationDialog")
    }

    /**
     * Signs out of the current account using the applicationContext.
     *
     * @param callback The callback that runs after the sign-out of the operation.
     */
    @JvmStatic
    fun internalSignOut(callback: (NUIError?) -> Unit) {
        // The provider code is captured before any request is sent and is handed to
        // disconnectAuthProvider once the logout request has answered.
        val nxToySessionManager = NXToySessionManager.getInstance()

        val authProviderCode = nxToySessionManager.authProviderCode

        val localCredential = NXPLocalCredential.load(applicationContext)
        // The stored PlayNow identifier is sent only when the session's provider is PlayNow and a
        // local credential was loaded; in every other case the request carries null.
        val identifier =
                if (authProviderCode == NXToyLoginType.LoginTypePlayNow.value && localCredential != null) {
                    localCredential.identifier
                } else {
                    null
                }

        // Steps run strictly in order: logout request, then provider disconnect, then the caller's
        // callback. The disconnect happens even when the request returned an error.
        requestSignOut(identifier) { error ->
            disconnectAuthProvider(authProviderCode) {
                val otpUserSession = nxToySessionManager.otpUserSession
                // When the OTP user session still has a nonzero nexonSn or a non-empty auto
                // sign-in id, the caller gets null even if the logout request failed. Otherwise
                // the request's error is passed through, which is null on success.
                if (otpUserSession.nexonSn != 0L || NXStringUtil.isNotEmpty(
                                otpUserSession.platformUserIdForAutoSignIn))
                    callback.invoke(null)
                else
                    callback.invoke(error)
            }
        }
    }

    /**
     * Always disconnects every SNS link first. Then, if a provider is registered for the code, it
     * logs out through that provider and ignores that logout's result. callbackRunnable runs once
     * in both branches.
     */
    private fun disconnectAuthProvider(
            authProviderCode: Int,
            callbackRunnable: Runnable,
    ) {
        NXPSNSManager.getInstance().disconnectAll(applicationContext)

        val provider = NXPProviderManager.getInstance().getProvider(authProviderCode)
        if (provider == null) {
            callbackRunnable.run()
        } else {
            provider.logout(applicationContext) { _, _, _ ->
                callbackRunnable.run()
            }
        }
    }

    /**
     * Posts the logout request with the optional PlayNow identifier. The integration-test log code
     * depends only on whether the session has a user id.
     */
    @JvmStatic
    fun requestSignOut(
            localCredential: String?,
            callback: (NUIError?) -> Unit
    ) {
        val currentSession = NXToySessionManager.getInstance().session

        if (NXStringUtil.isNullOrEmpty(currentSession.userId)) {
            ToyLog.it(Authentication.AUTHENTICATION, NXPIntegrationTestCode.Logout, "Logout.")
        } else {
            ToyLog.it(Authentication.AUTHENTICATION, NXPIntegrationTestCode.LogoutUser, "Logout user.")
        }

        val request = NXToyLogoutSVCRequest(localCredential)
        // NXPAuth data is cleared for every result, success or failure, before the callback gets
        // the converted error.
        NXToyRequestPostman.getInstance().postRequest(request) { result ->

            NXPAuth.clearAuthInfo()

            return@postRequest callback.invoke(result.toUiError())
        }
    }

    /**
     * Deletes the signed-in account and then signs out. PlayNow sessions are refused first, in the
     * same way as signOut.
     */
    @JvmStatic
    fun deleteAccount(
            activity: Activity, callback: (NUIError?) -> Unit
    ) {
        if (NXToyLoginType.LoginTypePlayNow.value == NXToySessionManager.getInstance().session.type) {
            callback.invoke(
                    NUIError(
                            AuthErrorCode.Unsupported.value,
                            NUILocaleManager.localizedContext(activity)
                                    .getString(R.string.npres_unsupported_when_logged_in_playnow)
                    )
            )
            return
        }

        // The account implementation is chosen from the current authentication environment; null
        // means that environment has no account, which is reported as UnsupportedEnvironment.
        val account = NXPService.getAuthenticationEnvironment().run {
            NUIAccountFactory.getAccount(activity, this)
        }

        if (account == null) {
            callback.invoke(
                    NUIError(
                            AuthErrorCode.UnsupportedEnvironment.value,
                            "Unsupported environment"
                    )
            )
            return
        }

        account.delete(activity) {
            if (it == null) {
                // After a successful deletion the caller gets null once local sign-out finishes,
                // whatever error internalSignOut reports.
                internalSignOut { callback.invoke(null) }
            } else {
                // A null error text or detail from the account becomes an empty string in the
                // NUIError.
                callback.invoke(NUIError(it.errorCode, it.errorText ?: "", it.errorDetail ?: ""))
            }
        }
    }

    /**
     * Start the insign IV of under-age consent.
     *
     * @param activity Root activity for WebView
     * @param callback To notify the result, process continue needs in callback method.
     */
    @JvmStatic
    fun verifyParentalIdentity(activity: Activity, callback: VerifyParentalIdentityCallback) {
        // This needs a valid session whose type is a main provider. A guest or signed-out user
        // gets an error dialog, and onFailure runs only after that dialog is confirmed or
        // cancelled.
        val toySession = NXToySessionManager.getInstance().validSession
        if (toySession == null || !NXToyLoginType.isMainProviderType(toySession.type)) {

            val errorCode = AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value

            val currentContext = NUILocaleManager.localizedContext(activity)
            val errorMessage =
                    currentContext.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message)

            showConfirmDialog(
                    activity,
                    "$errorMessage ($errorCode)"
            ) {
                callback.onFailure(
                        NUIError(
                                errorCode, errorMessage
                        )
                )
            }
            return
        }

        // Two steps: a web token and state are issued first, then the parental identity
        // verification page is opened with them. A failure in either step goes through
        // showConfirmDialog before the callback runs.
        NXPAuth.issueWebToken(object : NXPAuth.EncryptForIdentityVerificationCallback {
            override fun onFailure(error: NXPError) {
                val currentContext = NUILocaleManager.localizedContext(activity)
                val errorMessage = currentContext.getString(R.string.npres_common_error_retry_message)

                showConfirmDialog(
                        activity,
                        "$errorMessage (${error.errorCode})"
                ) {
                    callback.onFailure(
                            NUIError(
                                    error.errorCode, errorMessage
                            )
                    )
                }
                // The dialog does not block, so this log line is written right away, before the
                // user responds.
                ToyLog.e(
                        Authentication.AUTHENTICATION,
                        "[Fail] issueWetToken. errorCode:${error.errorCode} " +
                                "errorText:${error.errorText}"
                )
            }

            override fun onComplete(state: String, webToken: String) {
                NUIInsignIdentityVerification().showPage(
                        activity,
                        NUIInsignIdentityVerification.Target.PARENT,
                        state,
                        webToken,
                        ::handleSuccess,
                        ::handleFailure
                )
            }

            private fun handleSuccess(iivKey: String) {
                callback.onSuccess(iivKey)
            }

            // A user cancel on the page is turned into VerifyParentalIdentityCancel, with the
            // localized cancel text as both message and detail. Any other error keeps its code,
            // message and detail. The dialog shows the message followed by the code in
            // parentheses.
            private fun handleFailure(error: NUIError) {
                val code: Int
                val message: String
                val detail: String?

                if (error.code == AuthErrorCode.UserCancel.value) {
                    code = AuthErrorCode.VerifyParentalIdentityCancel.value
                    message =
                            NUILocaleManager.localizedContext(activity).getString(R.string.npres_parental_iv_cancel_message)
                    detail = message
                } else {
                    code = error.code
                    message = error.message
                    detail = error.detail
                }

                val viError = NUIError(code, message, detail)

                showConfirmDialog(
                        activity,
                        "${viError.message} (${viError.code})"
                ) { callback.onFailure(viError) }
            }
        })
    }

    /**
     * Error dialog with a single button. Confirming and cancelling both run confirmBlock, so every
     * way of closing it leads to the caller's failure callback. Unlike signOut, this does not
     * switch to the UI thread.
     */
    private fun showConfirmDialog(
            activity: Activity,
            message: String,
            confirmBlock: () -> Unit
    ) {
        NUIAlertDialog(activity).apply {
            setMessage(message)
            setPositiveButton(NUILocaleManager.localizedContext(activity).getString(R.string.confirm)) {
                confirmBlock()
            }
            setOnCancelListener {
                confirmBlock()
            }
        }.show()

    }

    /**
     * Fills the account-deletion warning dialog from alertInfo and sends the button presses to
     * callback. The lists passed in are never null here, so isNullOrEmpty acts only as an
     * emptiness check.
     */
    fun showAlertForAccountDeletion(
            activity: Activity,
            mobileGameList: List<NXPUserServiceInfo>,
            pcGameList: List<NXPUserServiceInfo>,
            alertInfo: NUIAccountDeletionAlertInfo,
            callback: NUIAlertDialogCallback
    ) {
        val tempMyGameList: List<NXPUserServiceInfo>
        val tempPgGameList: List<NXPUserServiceInfo>

        // When both lists are empty, the mobile list gets a single entry named after the
        // configured service title and the PC list stays empty. When only one list is empty, it is
        // replaced by a new empty list and the other is used as given.
        if (mobileGameList.isNullOrEmpty() && pcGameList.isNullOrEmpty()) {
            val serviceTitle = NXToyCommonPreferenceController.getInstance().serviceTitle
            tempMyGameList = mutableListOf(NXPUserServiceInfo(serviceTitle))
            tempPgGameList = mutableListOf()
        } else if (mobileGameList.isNullOrEmpty()) {
            tempMyGameList = mutableListOf()
            tempPgGameList = pcGameList
        } else if (pcGameList.isNullOrEmpty()) {
            tempMyGameList = mobileGameList
            tempPgGameList = mutableListOf()
        } else {
            tempMyGameList = mobileGameList
            tempPgGameList = pcGameList
        }
        val accountDeletionDialog = NXPAccountDeletionAlertDialog.newInstance(activity)

        accountDeletionDialog.setTitleText(alertInfo.title)
        accountDeletionDialog.setHeaderText(alertInfo.description)
        accountDeletionDialog.setHeaderWarningText(alertInfo.warningText)
        accountDeletionDialog.setUpdateIntervalText(alertInfo.updateIntervalText)
        accountDeletionDialog.setCurrentPlayingGamesText(alertInfo.currentPlayingGamesText)
        accountDeletionDialog.setFooterText(alertInfo.questionText, alertInfo.highlightedText)
        accountDeletionDialog.setMobilePlayList(tempMyGameList)
        accountDeletionDialog.setPcPlayList(tempPgGameList)

        // Each button only forwards to callback; the deletion itself is left to whatever handles
        // onClickPositiveButton.
        with(accountDeletionDialog) {
            setPositiveButton(alertInfo.confirmButtonText) {
                callback.onClickPositiveButton()
            }
            setNegativeButton(alertInfo.cancelButtonText) {
                callback.onClickNegativeButton()
            }
            showDialog(activity, "NXPAccountDeletionAlertDialog")
        }
    }

    /**
     * Does nothing if the guest provider is missing or is not an NXPGuest.
     */
    @JvmStatic
    fun deleteGuestUserId() {
        (NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeGuest.value) as? NXPGuest)?.deleteGuestUserId()
    }

    /**
     * Logs out the PlayNow provider with no callback. Does nothing if that provider is missing or
     * is not an NXPPlayNow.
     */
    @JvmStatic
    fun deleteLocalCredential(context: Context) {
        (NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypePlayNow.value) as? NXPPlayNow)?.logout(context, null)
    }

    /**
     * pushEnabledTransaction holds the value the terms manager sends through the last lambda, and
     * the AtomicReference lets that lambda and the result lambda share it. On success the value is
     * taken with getAndSet(null), so it is used only once, as the npToken in the user update. The
     * policy is updated after that, and the listener runs when the policy update is done.
     */
    @JvmStatic
    fun agreeTermsIfHasAdditionalTerms(activity: Activity, termsList: List<NXToyTerm>,
            listener: NUILegacyListener) {
        val pushEnabledTransaction = AtomicReference<String?>(null)
        // Computed from the list as passed in, before the additional-terms check runs, so it
        // reflects agreement state from before this flow.
        val newTermsList = filterNewTermsListForV2(termsList)

        NXPTermsManager.getInstance().checkAdditionalTermsFromEnterToy(activity,
                termsList, { checkAdditionalTermsResult ->
            if (checkAdditionalTermsResult.errorCode != AuthErrorCode.Success.value) {
                listener.onResult(checkAdditionalTermsResult)
                return@checkAdditionalTermsFromEnterToy
            }

            NXToySessionManager.getInstance().onUpdateUser(
                NXPUpdatedUser.Builder()
                    .setNpToken(pushEnabledTransaction.getAndSet(null))
                    .setLoginTermsList(termsList)
                    .build()
            )
            updateV2Policy(activity, termsList, newTermsList) {
                listener.onResult(checkAdditionalTermsResult)
            }
        }) { newValue -> pushEnabledTransaction.set(newValue) }
    }

    // Terms the user has not agreed to yet
    private fun filterNewTermsListForV2(loginTermsList: List<NXToyTerm>): List<NXToyTerm> {
        // isAgree equal to 0 marks an unagreed term; for agreement values [1, 0, 0] the two last
        // terms are returned.
        return loginTermsList.filter { it.isAgree == 0 }
    }

    /**
     * A push-agreement toast may be shown, based only on the newly listed terms. Then all enabled
     * policies are applied from both lists, and runnable runs only from the policy manager's
     * completion lambda.
     */
    @JvmStatic
    fun updateV2Policy(activity: Activity,
                       loginTermsList: List<NXToyTerm>,
                       newTermsList: List<NXToyTerm>,
                       runnable: Runnable) {
        val termsManager = NXPTermsManager.getInstance()
        val policyManager = NXPPolicyManager.getInstance()
        termsManager.showPushAgreementToastIfNeeded(activity, newTermsList)
        policyManager.setAllEnabledPolicy(activity, loginTermsList, newTermsList) { runnable.run() }
    }

    /**
     * Needs pending authentication info that has an email id; without it the caller gets
     * PENDING_AUTH_NOT_FOUND and nothing is sent. The reset email is requested first, in the
     * device's locale code, and the reset dialog opens only if that request succeeds.
     */
    @JvmStatic
    fun showResetPasswordViewForNModeUser(
            activity: Activity,
            callback: (NUIError?) -> Unit
    ) {
        val pendingAuthenticationInfo =
                NXToySessionManager.getInstance().pendingAuthenticationInfo

        if (pendingAuthenticationInfo == null || pendingAuthenticationInfo.emailId.isNullOrEmpty()) {
            callback(
                    NUIError(
                            NXToyErrorCode.PENDING_AUTH_NOT_FOUND.value,
                            "The pending credential is not found"
                    )
            )
            return
        }

        val emailId = pendingAuthenticationInfo.emailId
        val languageCode = NXPDevice.getLocale().localeCode

        val request = NXPSendEmailForUnprotectNUserRequest(emailId, languageCode)
        NXToyRequestPostman.getInstance().postRequest(request) {
            if (it.errorCode != AuthErrorCode.Success.value) {
                // A failed email request is reported through toUiError, and no dialog is shown.
                callback(it.toUiError())
                return@postRequest
            }

            val dialog = NXPArenaResetPasswordDialog.newInstance(activity, 1, emailId)
            dialog.setResultListener { code, errorDetail, returnBundle ->
                // 90201 and 90203 are the dialog's cancel codes
                if (code == NXToyErrorCode.LOGIN_USER_CANCELED.value || code == 90203) {
                    val cancelString =
                            NUILocaleManager.localizedContext(activity.applicationContext)
                                    .getString(R.string.npres_logincancel)
                    callback(
                            NUIError(
                                    AuthErrorCode.UserCancel.value,
                                    cancelString
                            )
                    )
                    return@setResultListener
                }

                callback(null)
            }

            dialog.showDialog(activity, "NXPArenaResetPasswordDialog")
        }
    }

    /**
     * Uses the same pending-email check as the N-mode flow, but sends no email request. The
     * change-password dialog opens right away with the pending email id.
     */
    fun showResetPasswordViewForSModeUser(activity: Activity, callback: (NUIError?) -> Unit) {
        val pendingAuthenticationInfo =
                NXToySessionManager.getInstance().pendingAuthenticationInfo

        if (pendingAuthenticationInfo == null || pendingAuthenticationInfo.emailId.isNullOrEmpty()) {
            callback(
                    NUIError(
                            NXToyErrorCode.PENDING_AUTH_NOT_FOUND.value,
                            "The pending credential is not found"
                    )
            )
            return
        }

        val dialog =
                NXPArenaChangePasswordDialog.newInstance(
                        activity,
                        2,
                        pendingAuthenticationInfo.emailId
                )

        dialog.setResultListener { code, errorDetail, returnBundle ->
            // 90201 and 90203 are the dialog's cancel codes
            if (code == NXToyErrorCode.LOGIN_USER_CANCELED.value || code == 90203) {
                val cancelString =
                        NUILocaleManager.localizedContext(activity.applicationContext).getString(
                                R.string.npres_logincancel
                        )
                callback(
                        NUIError(
                                AuthErrorCode.UserCancel.value,
                                cancelString
                        )
                )
                return@setResultListener
            }

            callback(null)
        }

        dialog.showDialog(activity, "NXPArenaChangePasswordDialog")
    }

    /**
     * Success becomes null, and any other code is copied into an NUIError together with the
     * result's text and detail. Because it is declared inside the object, it can be called as an
     * extension only with NUIAuth in scope.
     */
    fun NXToyResult.toUiError(): NUIError? {
        if (errorCode == AuthErrorCode.Success.value) {
            return null
        }
        return NUIError(errorCode, errorText, errorDetail)
    }
}
