/*
 * Lets the user sign in with a different provider from the account menu and handles the outcome of
 * that attempt. createView inflates the change view, configures the optional title image, terms
 * links and membership list, and records whether the menu started in PlayNow. It routes taps to
 * changeAccountWithProviderCode using the tapped view's tag. The shared loginListener receives
 * results from both the change-account request and the pending-authentication retry. On success or
 * a terminal error it calls dispatchResult, which reports to the dialog's listener and dismisses
 * the dialog. Some errors start follow-up flows (ban popup, pending-auth sign-in, Arena
 * migration), and the sign-in retries among them feed back into the same listener.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXPSignInResultType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.services.NXPBanUserHandler;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuChangeView;
import com.callalin.platform.ui.auth.migration.arena.NUIArenaAccountMigrationDialog;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The state managing the account change
 */
public class NXPAccountMenuChangeState implements NXPAccountMenuState {
    /**
     * Host dialog, assigned in createView; every dispatched result ends by dismissing it.
     */
    private NXPAccountMenuDialog accountMenuDialog;
    private Activity activity;
    private NXPAccountMenuChangeView changeView;
    private NXToyLocaleManager localeManager;
    private NPListener listener;
    /**
     * Shown before each auth request and dismissed first thing in loginListener.
     */
    private NPLoadingDialog loadingDialog;
    /**
     * Becomes PLAYNOW_STATE only in createView, when the dialog arguments say so. This choice
     * changes back navigation, the link-success message and local credential deletion.
     */
    private String initialState = NXPAccountMenuDialog.GENERAL_STATE;
    /**
     * Provider code of the latest changeAccountWithProviderCode call; passed to the Arena
     * migration dialog when migration is required.
     */
    private int lastTriedProviderCode;

    @Override
    public View createView(final NXPAccountMenuDialog dialog) {

        accountMenuDialog = dialog;
        activity = dialog.getActivity();
        listener = accountMenuDialog.getToyResultListener();

        // The session's login type selects the account description shown in the view.
        int loginType = NXToySessionManager.getInstance().getSession().getType();

        Context applicationContext = activity.getApplicationContext();
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        LayoutInflater inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        changeView = (NXPAccountMenuChangeView) inflater.inflate(R.layout.nxp_account_menu_change, null);
        loadingDialog = new NPLoadingDialog(activity);

        NXToyCommonPreferenceController configurationManager = NXToyCommonPreferenceController.getInstance();
        boolean isKrpc = configurationManager.useTPA();
        boolean isNportalANY = NPOptionManager.getInstance().getOptions().useNexonCI();
        boolean useGbKRPC = configurationManager.isAvailableGbKrpcEnvironment();
        boolean useGbArena = configurationManager.isAvailableGbArenaEnvironment();

        // TPA & Nexon CI & useGbKRPC
        if (useGbKRPC || isKrpc || isNportalANY) {
            changeView.setTitleImageVisibility(View.VISIBLE);
        }

        // Terms and policy links are added only in the Arena environment; changeView is already
        // inflated here, so setTermsAndPrivacyPolicy does not return early.
        if (useGbArena) {
            setTermsAndPrivacyPolicy();
        }

        // Membership list comes from the dialog arguments built in newInstance.
        ArrayList<Integer> membershipList = accountMenuDialog.getArguments().getIntegerArrayList(NXPAccountMenuDialog.KEY_MEMBERSHIP);
        changeView.setAccountDescription(loginType);
        changeView.setMembershipList(membershipList);
        changeView.updateMembershipUI(activity);

        // Every tap other than back is treated as a provider choice whose view tag carries the
        // login-type code.
        changeView.setOnClickListener(view -> {

            if (view.getId() == R.id.backBtn) {
                onBackButtonPressed(dialog);
                return;
            }

            changeAccount(view.getTag());
        });

        if (NXPApplicationConfigManager.getInstance().getLoginHistoryButtonRightAlignEnabled()) {
            changeView.setLoginHistoryButtonToRight();
        }

        changeView.setLoginHistoryClickListener(view -> {
            NXPLoginHistoryDialog.newInstance(activity, NXPLoginHistoryAlertType.AGREE)
                    .showDialog(activity, "NPDialogBase");
        });

        // This is the only place initialState can become PLAYNOW_STATE; it stays general for menus
        // started from the general state.
        if (NXPAccountMenuDialog.PLAYNOW_STATE.equals(dialog.getArguments().getString(NXPAccountMenuDialog.KEY_INITIAL_STATE))) {
            initialState = NXPAccountMenuDialog.PLAYNOW_STATE;
        }

        return changeView;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        changeView.setCloseButtonClickListener(listener);
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog dialog) {
        onBackButtonPressed(dialog);
    }

    /**
     * Returns to the state the dialog started in, using a new state object, so its view is
     * inflated again.
     */
    private void onBackButtonPressed(NXPAccountMenuDialog dialog) {
        if(NXPAccountMenuDialog.PLAYNOW_STATE.equals(initialState)) {
            dialog.changeState(new NXPAccountMenuPlayNowState());
        }
        else {
            dialog.changeState(new NXPAccountMenuInitialState());
        }
    }

    /**
     * The handler gets no listener, so this path neither dispatches a result nor dismisses the
     * menu.
     */
    private void showBannedUserPopup(Activity activity, NXToyResult result) {
        NXPBanUserHandler banUserHandler = new NXPBanUserHandler(activity, (NPListener) null);
        banUserHandler.onResult(result);
    }

    /**
     * A Linked login whose additional terms are not all agreed is handled specially: an alert is
     * shown, then either confirm or cancel signs out internally and dispatches. Every other error
     * uses the code-and-message popup.
     */
    private void showErrorPopup(NXToyResult errorResult) {
        if (errorResult instanceof ToyLoginResult) {
            ToyLoginResult toyLoginResult = (ToyLoginResult) errorResult;
            List<NXToyTerm> additionalTermList = toyLoginResult.result.termsAgree;
            boolean isAdditionalTermFailException = NXPSignInResultType.Linked.value == toyLoginResult.result.loginResultType &&
                    NXPTermsManager.getInstance().didCheckAllTerms(additionalTermList) == false;

            if(isAdditionalTermFailException) {
                NXPAlertDialog.Builder alertDialog = new NXPAlertDialog.Builder(activity);
                alertDialog.setMessage(localeManager.getString(R.string.npres_account_link_additional_terms_agreement_fail_message))
                        .setPositiveButton(localeManager.getString(R.string.confirm), view -> internalSignOutAndDispatch())
                        .setOnCancelListener(dialog -> internalSignOutAndDispatch())
                        .create()
                        .show();
                return;
            }
        }

        showErrorPopup(errorResult.errorCode, errorResult.errorText);
    }

    /**
     * Appends the code to every message except for NotVerifiedKrpcUser; for example, message
     * "Failed" with code 5 shows "Failed(5)". Only this popup closes, and the menu stays open for
     * another choice.
     */
    private void showErrorPopup(int errorCode, String message) {
        String showMessage = message;

        if (errorCode != AuthErrorCode.NotVerifiedKrpcUser.value) {
            showMessage = showMessage + "(" + errorCode + ")";
        }

        NXPAlertDialog.Builder alertDialog = new NXPAlertDialog.Builder(activity);
        alertDialog.setMessage(showMessage)
                .setPositiveButton(localeManager.getString(R.string.confirm), null)
                .show();
    }

    /**
     * Shared by the change-account and pending-auth requests. The loading dialog is dismissed on
     * the callback's thread, and the rest runs on the UI thread through NXPActivityUtil.
     */
    private final NPListener loginListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            loadingDialog.dismiss();

            runOnUiThread(() -> {
                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLoginResult loginResult = (ToyLoginResult) result;
                    // Runs on every success that started in PlayNow, before the activity check, so
                    // the credential is deleted even if no alert can be shown.
                    deleteLocalCredential(activity);
                    // When the activity is finishing or destroyed, no alert is shown and the
                    // result is dispatched directly.
                    if (isActivityAvailable(activity) == false) {
                        dispatchResult(loginResult);
                        return;
                    }

                    // Changed and Linked results wait for the user to close an alert before
                    // dispatching; any other success type dispatches at once.
                    if (loginResult.result.loginResultType == NXPSignInResultType.Changed.value) {
                        showAccountChangeAlertDialog(loginResult);
                    } else if(loginResult.result.loginResultType == NXPSignInResultType.Linked.value) {
                        showAccountLinkAlertDialog(loginResult);
                    } else {
                        dispatchResult(loginResult);
                    }
                }
                else {
                    handleSignInError(activity, result);
                }
            });
        }
    };

    /**
     * Only NsrrsCommonBlock ends the menu with the error result. The four pending-auth cases call
     * back into loginListener, so their outcome comes through this method again.
     */
    private void handleSignInError(final Activity activity, final NXToyResult toyResult) {
        AuthErrorCode errorCode = AuthErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode);
        switch (errorCode) {
            case NsrrsBlockIdentityVerification:
                showBannedUserPopup(activity, toyResult);
                break;
            case NsrrsCommonBlock:
                dispatchResult(toyResult);
                break;
            case UsingNpsnUserNeedResolve:
            case InactiveAccount:
            case WithdrawalProcessingByTheUser:
            case NeedAuth:
                signInWithPendingAuthenticationInfo(activity);
               break;
            case NeedToCreateArenaAccount:
                migrateLegacyToArenaAccount(toyResult);
                break;
            default:
                showErrorPopup(toyResult);
        }
    }

    /**
     * Confirm and cancel both dispatch, so the result is delivered whichever way the alert closes.
     */
    private void showAccountChangeAlertDialog(final NXToyResult result) {
        String ok = localeManager.getString(R.string.confirm);
        NXPAlertDialog.Builder alertDialog = new NXPAlertDialog.Builder(activity);
        alertDialog.setMessage(localeManager.getString(R.string.npres_account_menu_desc_login_success))
                .setPositiveButton(ok, view -> dispatchResult(result))
                .setOnCancelListener(dialog -> dispatchResult(result))
                .create()
                .show();
    }

    /**
     * The completion message is shown only for menus that started in PlayNow; a link from the
     * general state dispatches without an alert.
     */
    private void showAccountLinkAlertDialog(final NXToyResult result) {
        if (NXPAccountMenuDialog.PLAYNOW_STATE.equals(initialState)) {
            String ok = localeManager.getString(R.string.confirm);
            String contents = localeManager.getString(R.string.npres_nexon_account_link_completion_msg);
            NXPAlertDialog.Builder alertDialog = new NXPAlertDialog.Builder(activity);
            alertDialog.setMessage(contents)
                    .setPositiveButton(ok, view -> dispatchResult(result))
                    .setOnCancelListener(dialog -> dispatchResult(result))
                    .create()
                    .show();
        }
        else {
            dispatchResult(result);
        }
    }

    /**
     * The listener receives a success code with empty texts and the sign-out's request tag, not
     * the failed login result.
     */
    private void internalSignOutAndDispatch() {
        NXToyAuthManager.getInstance().internalSignOut(result -> {
            ToyLoginResult errorResult = new ToyLoginResult(
                    AuthErrorCode.Success.value,
                    "",
                    "",
                    result.requestTag);
            dispatchResult(errorResult);
        });
    }

    /**
     * Common exit for results: notify the listener if present, then dismiss the whole account
     * menu.
     */
    private void dispatchResult(NXToyResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
        accountMenuDialog.dismiss();
    }

    /**
     * The loading dialog is shown here because loginListener dismisses it on any result.
     */
    private void signInWithPendingAuthenticationInfo(Activity activity) {
        loadingDialog.show();
        NXToyAuthManager.getInstance().signInWithPendingAuthenticationInfo(activity, loginListener);
    }

    /**
     * Previous-account data is needed from a ToyLoginResult; any other result type is logged and
     * the flow stops, leaving the menu open.
     */
    private void migrateLegacyToArenaAccount(final NXToyResult result) {
        final ToyLoginResult signInResult;
        if (result instanceof ToyLoginResult) {
            signInResult = (ToyLoginResult) result;
        } else {
            ToyLog.e("[AccountMenuSelector] signInResult type is unexpected. resultClass:" + result.getClass().getName());
            return;
        }

        final ToyLoginResult.ResultSet resultSet = signInResult.result;

        // The new guid and token become the session credential while the migration dialog runs;
        // both callbacks discard it.
        NXPAuthRequestCredential authRequestCredential = new NXPAuthRequestCredential(
                resultSet.guid,
                resultSet.token);
        NXToySessionManager.getInstance().onUpdateCredential(authRequestCredential);

        NUIArenaAccountMigrationDialog arenaAccountMigrationDialog = NUIArenaAccountMigrationDialog.newInstance(activity,
                resultSet.prevGuid,
                resultSet.prevMemberId,
                resultSet.prevMemberType,
                resultSet.token,
                lastTriedProviderCode);

        arenaAccountMigrationDialog.setCallback(new NUIArenaAccountMigrationDialog.Callback() {
            @Override
            public void onComplete() {
                NXToySessionManager.getInstance().onDiscardCredential();
                // After migration the change is retried with the Arena login type, and the result
                // goes through loginListener again.
                changeAccountWithProviderCode(NXToyLoginType.LoginTypeNXArena.value);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                NXToySessionManager.getInstance().onDiscardCredential();

                showErrorPopup(errorCode, message);
            }
        });

        arenaAccountMigrationDialog.showDialog(activity, NUIArenaAccountMigrationDialog.class.getSimpleName());
    }

    /**
     * Provider views carry their login-type code as an Integer tag; a null tag is logged and the
     * tap is ignored.
     */
    private void changeAccount(Object tag) {
        if (tag == null) {
            ToyLog.e("loginType Tag is null");
            return;
        }

        changeAccountWithProviderCode((int) tag);
    }

    protected void changeAccountWithProviderCode(int toyLoginType) {
        // activity is assigned in createView, so a call before that is logged and dropped.
        if (activity == null) {
            ToyLog.e("activity is null");
            return;
        }

        loadingDialog.show();

        // Recorded before the request so a NeedToCreateArenaAccount error can pass it to the
        // migration dialog.
        lastTriedProviderCode = toyLoginType;

        NXToyAuthManager.getInstance().changeAccount(activity, toyLoginType, loginListener);
    }

    /**
     * Deletes LocalCredentials when signing in with a new account in the PlayNow state.
     */
    private void deleteLocalCredential(final Activity activity) {
        if (NXPAccountMenuDialog.PLAYNOW_STATE.equals(initialState)) {
            Context context = activity.getApplicationContext();
            NXToyAuthManager.getInstance().deleteLocalCredential(context);
        }
    }

    private void runOnUiThread(Runnable runnable) {
        NXPActivityUtil.runOnUiThread(runnable);
    }

    private boolean isActivityAvailable(Activity currentActivity) {
        if (currentActivity == null) {
            return false;
        }

        // A finishing or destroyed activity counts as unavailable for showing alerts.
        return !currentActivity.isFinishing() && !currentActivity.isDestroyed();
    }
    /**
     * Add TermsAndPrivacyPolicy UI
     */
    public void setTermsAndPrivacyPolicy() {
        // Does nothing before createView has inflated the view.
        if (changeView == null) {
            return;
        }

        changeView.setTermsAndPrivacyPolicy(onLinkButtonClickListener);
    }

    public void onConfigurationChanged(Context context) {
        // The dialog calls this only while this object is its current state, and changeState has
        // already run createView by then.
        changeView.updateMembershipUI(context);
    }

    /**
     * Implementation part for click event of ETERMS, EPOLICY
     */
    private final View.OnClickListener onLinkButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url;

            // The tapped link's tag holds its display text. Text equal to the localized
            // terms-of-use link opens the terms URL, and any other non-empty text opens the policy
            // URL.
            String selectedLinkText = (String) v.getTag();
            if (NXStringUtil.isNull(selectedLinkText)) {
                return;
            }

            if (selectedLinkText.equals(localeManager.getString(R.string.npres_auth_arena_terms_of_use_link))) {
                url = NXPArenaUtil.getTermURL();
            } else {
                url = NXPArenaUtil.getPolicyURL();
            }

            NXPWebInfo webInfo = new NXPWebInfo(url);
            // The page is opened without a title bar.
            webInfo.setTitleBar(false);
            NXBoardManager.getInstance().showWeb(activity, webInfo, true, null);
        }
    };
}
