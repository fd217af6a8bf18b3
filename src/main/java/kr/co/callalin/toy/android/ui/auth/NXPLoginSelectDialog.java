/*
 * Shows the login provider choices and runs sign-in for the chosen provider. A clicked button's
 * tag is parsed into a provider code; the view is then hidden and a progress dialog shown, and the
 * auth manager reports to the shared loginListener. Success goes straight to the result listener.
 * Errors are routed by code to a retry with pending authentication info, a ban popup, migration to
 * an arena account, or an error alert. dispatchSignInResult is the one exit path: it notifies the
 * listener and dismisses. lastTriedProviderCode records the provider of the latest attempt so that
 * the migration dialog can be given it.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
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
import kr.co.callalin.toy.android.ui.NPDialogBase;
import com.callalin.platform.ui.auth.migration.arena.NUIArenaAccountMigrationDialog;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPLoginSelectDialog extends NPDialogBase implements NXPLoginSelectView.NXPLoginButtonClickListener {

    public static final String TAG = NXPLoginSelectDialog.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the membership list that createView reads back.
     */
    public static final String KEY_MEMBERSHIP_INFO = "useMembershipInfo";

    private NPListener resultListener;
    private NXToyLocaleManager localeManager;
    /**
     * Set just before each login request; passed on to the migration dialog when the server asks
     * for an arena account.
     */
    private int lastTriedProviderCode;
    private final View.OnClickListener loginHistoryClickListener = v -> NXPLoginHistoryDialog.newInstance(getActivity(), NXPLoginHistoryAlertType.AGREE).showDialog(getActivity(), "NPDialogBase");
    /**
     * Shared callback for every sign-in attempt. It dismisses progress first, then works on the UI
     * thread. If the dialog has lost its activity or view, the result is treated as a cancel
     * through onBackPressed, which now passes its progress check. Otherwise the view hidden during
     * sign-in is shown again and the error is routed.
     */
    private final NPListener loginListener = result -> {
        dismissProgressDialog();
        runOnUiThread(() -> {
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                dispatchSignInResult(result);
            } else {
                Activity activity = getActivity();
                View view = getView();
                if (activity == null || view == null) {
                    onBackPressed();
                } else {
                    view.setVisibility(View.VISIBLE);
                    handleSignInError(activity, result);
                }
            }
        });
    };

    private final View.OnClickListener termsAndPrivacyPolicyLinkButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing tag does nothing; a tag equal to the localized terms-of-use link opens the
            // terms URL, and any other tag opens the privacy policy URL.
            String tag = (String) v.getTag();
            if (NXStringUtil.isNull(tag))
                return;
            String url;
            if (tag.equals(localeManager.getString(R.string.npres_auth_arena_terms_of_use_link))) {
                url = NXPArenaUtil.getTermURL();
            } else {
                url = NXPArenaUtil.getPolicyURL();
            }

            Activity activity = getActivity();
            NXPWebInfo webInfo = new NXPWebInfo(url);
            webInfo.setTitleBar(false);
            NXBoardManager.getInstance().showWeb(activity, webInfo, true, null);
        }
    };

    public static NXPLoginSelectDialog newInstance(Activity activity, List<Integer> useMembershipList) {

        ArrayList<Integer> membershipList;

        // An ArrayList is reused as is; any other List is copied, because the Bundle only stores
        // ArrayList values.
        if(useMembershipList instanceof ArrayList){
            membershipList = (ArrayList<Integer>)useMembershipList;
        }else{
            membershipList = new ArrayList<Integer>(useMembershipList);
        }

        NXPLoginSelectDialog dialog = new NXPLoginSelectDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme",getToyDefaultTheme(activity));
        bundle.putIntegerArrayList(KEY_MEMBERSHIP_INFO,membershipList);

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setLocalFocus(true, true);
    }

    private void handleSignInError(final Activity activity, final NXToyResult toyResult) {
        AuthErrorCode errorCode = AuthErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode);

        switch (errorCode) {
            // These four codes retry with the pending authentication info through the same
            // loginListener, so the retry's result comes back through the same routing.
            case NeedAuth:
            case InactiveAccount:
            case WithdrawalProcessingByTheUser:
            case UsingNpsnUserNeedResolve:
                signInWithPendingAuthenticationInfo(activity);
                break;

            case NsrrsBlockIdentityVerification:
                showBannedUserPopup(activity, toyResult);
                break;

            // A common block is passed on as the final result, which closes the dialog.
            case NsrrsCommonBlock:
                dispatchSignInResult(toyResult);
                break;

            case NeedToCreateArenaAccount:
                migrateLegacyToArenaAccount(toyResult);
                break;

            // Other errors show an alert and leave the dialog open for another attempt.
            default:
                showErrorPopup(activity, toyResult);
                break;
        }
    }

    @Override
    public View createView(){
        ArrayList<Integer> membershipList = getArguments().getIntegerArrayList(KEY_MEMBERSHIP_INFO);

        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        NXPLoginSelectView loginSelectView = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);

        NXToyCommonPreferenceController prefController = NXToyCommonPreferenceController.getInstance();
        boolean useKrpcServerGeoBlock = prefController.useTPA();
        boolean useNXCI = NPOptionManager.getInstance().getOptions().useNexonCI();
        // If any of these three flags is set, the title image replaces the title text; otherwise
        // the localized text title is used.
        if (prefController.isAvailableGbKrpcEnvironment() || useKrpcServerGeoBlock || useNXCI) {
            loginSelectView.setTitleTextVisibility(View.GONE);
            loginSelectView.setTitleImageVisibility(View.VISIBLE);
        } else {
            loginSelectView.setTitleText(localeManager.getString(R.string.nplogin_login));
        }

        // Terms and privacy links are added only in the arena environment.
        if (prefController.isAvailableGbArenaEnvironment()) {
            loginSelectView.setTermsAndPrivacyPolicy(termsAndPrivacyPolicyLinkButtonClickListener);
        }
        loginSelectView.setDescriptionText(localeManager.getString(R.string.np_login_guide_msg));
        loginSelectView.setMembershipList(membershipList);
        loginSelectView.updateMembershipUI(getActivity());
        loginSelectView.setOnLoginButtonClickListener(this);
        loginSelectView.setOnCloseButtonClickListener(v -> onBackPressed());
        if (NXPApplicationConfigManager.getInstance().getLoginHistoryButtonRightAlignEnabled()) {
            loginSelectView.setLoginHistoryButtonToRight();
        }
        loginSelectView.setOnHistoryRequestClickListener(loginHistoryClickListener);

        return loginSelectView;
    }

    @Override
    public void onBackPressed() {

        // Back does nothing while a sign-in is in progress, so a cancel cannot race the pending
        // result.
        if(isShowingProgressDialog()){
            return;
        }

        String errorString = localeManager.getString(R.string.npres_logincancel);

        // Cancel carries the login-cancel code as both text and detail and the Login tag;
        // dispatching it also closes the dialog.
        ToyLoginResult result = new ToyLoginResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode()
                ,errorString
                ,errorString
                ,NXToyRequestTag.Login.getValue()
        );

        dispatchSignInResult(result);
    }

    public void setResultListener(NPListener resultListener){
        this.resultListener = resultListener;
    }

    /**
     * Every result that ends the dialog, whether success, cancel or common block, comes through
     * here, so the listener is told before dismissal.
     */
    private void dispatchSignInResult(NXToyResult result) {
        if (resultListener != null)
            resultListener.onResult(result);
        dismiss();
    }

    private void signInWithPendingAuthenticationInfo(Activity activity) {
        // The progress dialog is dismissed by loginListener when the retry finishes.
        showProgressDialog();
        NXToyAuthManager.getInstance().signInWithPendingAuthenticationInfo(activity, loginListener);
    }

    private void showErrorPopup(Activity activity, NXToyResult result) {
        showErrorPopup(activity, result.errorCode, result.errorText);
    }

    private void showErrorPopup(Activity activity, int errorCode, String errorMsg) {
        // NotVerifiedKrpcUser shows the bare message; other codes get the code appended, for
        // example "Failed" with code 5 becomes "Failed(5)".
        String message = (errorCode == AuthErrorCode.NotVerifiedKrpcUser.value)
                ? errorMsg
                : errorMsg + "(" + errorCode + ")";

        new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(localeManager.getString(R.string.confirm), null)
                .show();
    }

    private void showBannedUserPopup(Activity activity, NXToyResult result) {
        // The ban handler gets no listener, so nothing is reported back and this dialog stays
        // open.
        NXPBanUserHandler banUserHandler = new NXPBanUserHandler(activity, (NPListener) null);
        banUserHandler.onResult(result);
    }

    private void migrateLegacyToArenaAccount(NXToyResult signInResult) {
        // Any other result type is logged and dropped; the dialog stays open with its view visible
        // again.
        if (!(signInResult instanceof ToyLoginResult)) {
            ToyLog.e("[LoginSelector] signInResult type is unexpected. resultClass:" + signInResult.getClass().getName());
            return;
        }

        ToyLoginResult result = (ToyLoginResult) signInResult;
        ToyLoginResult.ResultSet resultSet = result.result;
        {
            // Temporarily store the issued credential.
            NXToySessionManager sessionManager = NXToySessionManager.getInstance();
            // The credential stays in place during migration; both callbacks below discard it.
            sessionManager.onUpdateCredential(new NXPAuthRequestCredential(resultSet.guid, resultSet.token));
        }

        NUIArenaAccountMigrationDialog dialog = NUIArenaAccountMigrationDialog.newInstance(getActivity(), resultSet.prevGuid, resultSet.prevMemberId, resultSet.prevMemberType, resultSet.token, lastTriedProviderCode);
        dialog.setCallback(new NUIArenaAccountMigrationDialog.Callback() {
            @Override
            public void onComplete() {
                // Discard the temp credential.
                {
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    sessionManager.onDiscardCredential();
                }

                // Sign-In
                signInWithProviderCode(NXToyLoginType.LoginTypeNXArena.getValue());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Discard the temp credential.
                {
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    sessionManager.onDiscardCredential();
                }
                // The failure message is shown with its code appended unless the code is
                // NotVerifiedKrpcUser.
                showErrorPopup(getActivity(), errorCode, errorMessage);
            }
        });
        dialog.showDialog(getActivity(), "NUIArenaAccountMigrationDialog");
    }

    private void signInWithProviderCode(int providerCode){
        // Codes rejected here are only logged: no progress dialog appears and the view stays
        // visible.
        if (!NXToyLoginType.isValidLoginType(providerCode)) {
            ToyLog.d("login type is invalid!! loginType:" + providerCode);
            return;
        }

        showProgressDialog(); // dismissed by the login listener

        // hide while signing in
        View rootView = getView();
        if(rootView != null){
            // The view is hidden during the request; loginListener makes it visible again on
            // error.
            rootView.setVisibility(View.INVISIBLE);
        }

        lastTriedProviderCode = providerCode;
        NXToyAuthManager.getInstance().loginWithType(getActivity(), providerCode, loginListener);
    }

    @Override
    public void onClick(String loginTypeTag) {

        // Guards against a second login starting while one is already running, such as from a
        // double tap.
        if(isShowingProgressDialog()){
            ToyLog.d("Another Login operation is in progress..");
            return;
        }

        // Used when the tag is not a number; signInWithProviderCode's validity check then decides
        // whether anything happens.
        int loginTypeCode = NXToyLoginType.LoginTypeNotLogined.getValue();

        try {
            loginTypeCode = Integer.parseInt(loginTypeTag);
        } catch (Exception e) {
            ToyLog.d("tag is not number type."+" exception:"+e);
        }

        signInWithProviderCode(loginTypeCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog dialog = getDialog();
        if(dialog != null){
            // The content is rebuilt so the layout fits the new configuration; createView reads
            // the membership list again from the arguments.
            dialog.setContentView(createView());
        }
    }
}
