/*
 * A dialog that lets the user pick a login provider, hands the choice to a delegate, and reports
 * the outcome to a result listener. newInstance packs the options into the arguments and injects
 * the delegate and listener, and createView reads those arguments to configure the inflated
 * selector view for the current authentication environment. A button tap turns its tag into a
 * provider code, shows progress, hides the selector and calls the delegate with loginListener.
 * loginListener either dispatches a success, which notifies the listener and dismisses, or
 * restores the selector and routes the error by code to a retry, a popup, an Arena migration or a
 * dispatch. The shown progress bar blocks both back presses and further taps, so only one attempt
 * runs at a time.
 */
package com.callalin.platform.ui.auth.loginselector

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.callalin.core.android.NXPApplicationConfigManager
import kr.co.callalin.npaccount.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.loginselector.view.NUILoginSelectView
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiLoginSelectViewLightBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

class NUILoginSelectDialog: NUIDialogBase(), NUIProgressView<NUIProgressBar>, NUILoginSelectView.NUILoginButtonClickListener {
    /**
     * Assigned only in newInstance; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginViewDelegate: NUILoginViewDelegate
    private lateinit var resultListener: NUILegacyListener
    /**
     * Recorded just before each delegate login call so the Arena migration dialog knows which
     * provider was tried; stays 0 until the first attempt.
     */
    private var lastTriedProviderCode: Int = 0

    /*
        Public API methods
     */
    companion object {
        const val TAG = "NUILoginSelectDialog"
        const val KEY_USE_NEXON_CI = "useNexonCI"
        const val KEY_MEMBERSHIP_INFO = "useMembershipInfo"
        const val KEY_FORMER_LOGIN_TYPE = "loginType"

        @JvmStatic
        fun newInstance(
                activity: Activity,
                useMembershipList: List<Int>,
                formerLoginType: Int,
                useNexonCI: Boolean = true,
                loginViewDelegate: NUILoginViewDelegate,
                resultListener: NUILegacyListener
        ):NUILoginSelectDialog{
            // Copied into an ArrayList because Bundle.putIntegerArrayList only accepts
            // ArrayList<Integer>.
            val membershipArgList: ArrayList<Int> = arrayListOf<Int>().apply { addAll(useMembershipList) }
            val argument = Bundle().apply {
                putInt("android:theme", getToyDefaultTheme(activity))
                putBoolean(KEY_USE_NEXON_CI, useNexonCI)
                putIntegerArrayList(KEY_MEMBERSHIP_INFO, membershipArgList)
                putInt(KEY_FORMER_LOGIN_TYPE, formerLoginType)
            }
            // The delegate and listener are object references, so they are set as properties
            // rather than stored in the Bundle.
            return NUILoginSelectDialog().apply {
                arguments = argument
                this.loginViewDelegate = loginViewDelegate
                this.resultListener = resultListener
            }
        }
    }
    /*
        override functions
     */
    override fun onResume() {
        super.onResume()
        // Marks the activity window as focused and in touch mode on every resume.
        activity.window.setLocalFocus(true, true)
    }

    override fun onBackPressed() {
        // While a login is running, back is swallowed: no cancel result is sent and the dialog
        // stays open.
        if(isShowingProgress()) {
            return
        }

        val localizedContext = NUILocaleManager.localizedContext(applicationContext)
        // Builds a user-cancel result that uses the same localized text for both message fields
        // and dispatches it, which notifies the listener and dismisses, before the base back
        // handling runs.
        ToyLoginResult(NXToyErrorCode.LOGIN_USER_CANCELED.code,
            localizedContext.getString(R.string.npres_logincancel),
            localizedContext.getString(R.string.npres_logincancel),
            NXToyRequestTag.Login.value).also {
            dispatchSignInResult(it)
        }
        super.onBackPressed()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val useNexonCI = arguments.getBoolean(KEY_USE_NEXON_CI)
        val membershipList = arguments.getIntegerArrayList(KEY_MEMBERSHIP_INFO)?: emptyList()
        val formerLoginType = arguments.getInt(KEY_FORMER_LOGIN_TYPE)
        val authenticationEnvironment = NXPService.getAuthenticationEnvironment()
        // The title image shows for TPA and KRPC and is hidden for GAMANIA; any other environment
        // follows useNexonCI. For example, ARENA with useNexonCI false shows the localized text
        // title.
        val isGamaniaTitleImageVisibility = when (authenticationEnvironment) {
            NXPAuthenticationEnvironment.TPA, NXPAuthenticationEnvironment.KRPC -> true
            NXPAuthenticationEnvironment.GAMANIA -> false
            else -> useNexonCI
        }

        // The layout root is cast to NUILoginSelectView, so the layout's root element must be that
        // view type or a ClassCastException is thrown.
        return binding.root.apply {
            (this as NUILoginSelectView).run {
                if (isGamaniaTitleImageVisibility) {
                    setTitleTextVisibility(View.GONE)
                    setTitleImageVisibility(View.VISIBLE)
                } else {
                    setTitleText(NUILocaleManager.localizedContext(applicationContext).getString(R.string.nplogin_login))
                }

                setDescriptionText(NUILocaleManager.localizedContext(applicationContext).getString(R.string.np_login_guide_msg))
                setMembershipList(membershipList)
                setFormerLoginType(formerLoginType)
                // Runs after the membership list and former login type are set so the layout
                // reflects both; onConfigurationChanged repeats it.
                updateMembershipUI(activity)

                // The terms and privacy links are wired only in the ARENA environment.
                if (NXPAuthenticationEnvironment.ARENA == authenticationEnvironment) {
                    setTermsAndPrivacyPolicy(termsAndPrivacyPolicyLinkButtonClickListener)
                }

                setOnLoginButtonClickListener(this@NUILoginSelectDialog)
                // The close button reuses the back path, so it gets the same progress guard and
                // cancel result.
                setOnCloseButtonClickListener {
                    onBackPressed()
                }

                // GAMANIA hides the history button; elsewhere it is shown and is right-aligned
                // only when the app config enables it.
                if (NXPAuthenticationEnvironment.GAMANIA == authenticationEnvironment) {
                    setLoginHistoryButtonVisibility(View.GONE)
                } else {
                    setLoginHistoryButtonVisibility(View.VISIBLE)

                    if (NXPApplicationConfigManager.getInstance().loginHistoryButtonRightAlignEnabled)
                        setLoginHistoryButtonToRight()

                    setOnHistoryRequestClickListener(loginHistoryClickListener)
                }
            }
        }
    }

    override fun onClick(tag: String) {
        if (isShowingProgress()) {
            ToyLog.d(Authentication.AUTHENTICATION, "Another Login operation is in progress..")
            return
        }

        // A non-numeric tag falls back to LoginTypeNotLogined; for example, "abc" logs the parse
        // failure and that fallback is then checked by signInWithProviderCode.
        var loginType = NXToyLoginType.LoginTypeNotLogined.value
        try {
            loginType = Integer.parseInt(tag)
        } catch (e: Exception) {
            ToyLog.d(Authentication.AUTHENTICATION, "tag is not number type. exception:"+e)
        }
        signInWithProviderCode(loginType)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (binding.root as NUILoginSelectView).updateMembershipUI(activity);
    }

    /**
     * Created lazily, fills its parent and starts hidden; the binding initializer first touches it
     * when adding it to the root.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }
    }

    /*
    Private member variables
     */
    private val binding by lazy {
        // Inflated without a parent, then the progress view is added as the root's last child so
        // it draws over the selector; the lazy setup runs on first access from createView.
        NuiLoginSelectViewLightBinding.inflate(LayoutInflater.from(activity), null, false)
            .apply {
                root.let {container->
                    (container as ViewGroup).addView(progressView)
                }
            }
    }

    private val loginHistoryClickListener = View.OnClickListener {
        loginViewDelegate.showLoginHistoryDialog(activity)
    }

    /**
     * '서비스 내 이용자 정보 제3자 제공 동의', '개인정보 처리 방침' 텍스트에 대한 '링크 버튼' Click Listener
     */
    private val termsAndPrivacyPolicyLinkButtonClickListener = View.OnClickListener {
        // A link must carry a non-empty String tag; a missing or non-String tag makes the tap a
        // no-op.
        val tos : String = (it.tag as? String)?: ""
        if (tos.isEmpty()) {
            return@OnClickListener
        }

        val texts = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_terms_of_use_link)
        loginViewDelegate.showTermsAndPrivacyPolicyWeb(activity, tos, texts)
    }

    /*
       Private methods
    */
    private fun signInWithProviderCode(providerCode: Int) {
        // An invalid code is logged and dropped, with no progress shown and no result sent.
        if (NXToyLoginType.isValidLoginType(providerCode).not()) {
            ToyLog.d(Authentication.AUTHENTICATION, "login type is invalid!! loginType:"+providerCode)
            return
        }

        // Progress is shown and the selector hidden before the delegate call; loginListener makes
        // the selector visible again on failure.
        showProgress()
        with(binding.root as NUILoginSelectView) {
            setLoginSelectLayoutVisibility(View.GONE)
        }

        lastTriedProviderCode = providerCode
        loginViewDelegate.loginWithType(activity, providerCode, loginListener)
    }

    private fun signInWithPendingAuthenticationInfo(activity: Activity) {
        // Reuses loginListener so the retry's outcome goes through the same success and error
        // routing.
        showProgress()
        loginViewDelegate.signInWithPendingAuthenticationInfo(activity, loginListener)
    }

    /**
     * hideProgress runs on whatever thread calls back, and the branching is posted to the main
     * scope. On failure, if the activity, view or selector view is no longer available, it falls
     * back to onBackPressed, which reports a user cancel because progress is already hidden.
     */
    private val loginListener: (NXToyResult) -> Unit = { toyResult: NXToyResult ->
        hideProgress()
        MainScope().launch {
            if(toyResult.errorCode == NXToyErrorCode.SUCCESS.code) {
                dispatchSignInResult(toyResult)
            } else {
                val currentActivity = activity
                val rootView = view
                val loginSelectView = binding.root as? NUILoginSelectView
                if (currentActivity != null && rootView != null && loginSelectView != null) {
                    rootView.visibility = View.VISIBLE
                    loginSelectView.setLoginSelectLayoutVisibility(View.VISIBLE)
                    handleSignInError(currentActivity, toyResult)
                } else {
                    onBackPressed()
                }
            }
        }
    }

    private fun showErrorPopup(activity: Activity, result: NXToyResult) {
        showErrorPopup(activity, result.errorCode, result.errorText)
    }

    private fun showErrorPopup(activity: Activity, errorCode: Int, errorMessage: String) {
        // Appends the code in parentheses except for NotVerifiedKrpcUser; for example, message
        // "Login failed" with code 123 becomes "Login failed(123)".
        val message = if (errorCode != AuthErrorCode.NotVerifiedKrpcUser.value) {
            "$errorMessage($errorCode)"
        } else {
            errorMessage
        }

        val alertDialog = NUIAlertDialog(activity)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(NUILocaleManager.localizedContext(applicationContext).getString(R.string.confirm), null)
        alertDialog.show()
    }

    /**
     * Every final outcome, whether success, cancel or common block, passes through here: the
     * listener is notified first, then the dialog is dismissed.
     */
    internal fun dispatchSignInResult(result: NXToyResult) {
        resultListener.onResult(result);
        dismiss()
    }

    internal fun handleSignInError(activity: Activity, toyResult: NXToyResult) {
        val authErrorCode: AuthErrorCode? =
            AuthErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode)
        // The four account-state codes retry with pending authentication info, and an
        // identity-verification block shows the delegate's banned popup. A common block is
        // returned to the caller as the final result, and a missing Arena account starts
        // migration. NoActionRequired is only logged, and any other code, including one that
        // converts to null, shows an error popup.
        when (authErrorCode) {
            AuthErrorCode.UsingNpsnUserNeedResolve, AuthErrorCode.InactiveAccount, AuthErrorCode.WithdrawalProcessingByTheUser, AuthErrorCode.NeedAuth -> signInWithPendingAuthenticationInfo(
                activity
            )
            AuthErrorCode.NsrrsBlockIdentityVerification -> showBannedUserPopup(activity, toyResult)
            AuthErrorCode.NsrrsCommonBlock -> dispatchSignInResult(toyResult)
            AuthErrorCode.NeedToCreateArenaAccount -> migrateLegacyToArenaAccount(toyResult)
            AuthErrorCode.AuthBannedUser, AuthErrorCode.NeedChannelingAgree -> showErrorPopup(
                activity,
                toyResult
            )
            AuthErrorCode.NoActionRequired -> ToyLog.dd("No action required. errorCode:" + toyResult.errorCode)
            else -> showErrorPopup(activity, toyResult)
        }

    }

    private fun showBannedUserPopup(activity: Activity, result: NXToyResult) {
        loginViewDelegate.showBannedUserPopup(activity, result)
    }

    private fun migrateLegacyToArenaAccount(result: NXToyResult) {
        // The migration dialog receives the last tried provider code; its success callback starts
        // a new attempt with the Arena login type, and its error callback shows a popup with the
        // given code and message.
        loginViewDelegate.showArenaMigrationDialog(
                activity,
                result,
                lastTriedProviderCode,
                {signInWithProviderCode(NXToyLoginType.LoginTypeNXArena.value)},
                {errorCode, errorMessage -> showErrorPopup(activity, errorCode, errorMessage)})
    }

}
