/*
 * Shows a provider picker and turns the chosen sign-in into an NXToyNexonSNResult that is handed
 * to the caller's NXPGetNexonSNListener. A click in onClick picks one of two paths. The native
 * path signs in through the provider plugin, logging out first when it differs from the current
 * login type. The web path uses an OAuth provider or an NXPNXComLoginByTPADialog. Auth info
 * results funnel into requestNexonSNWithAuthInfo and web tokens into requestNexonSNWithToken; an
 * inactive account detours through a reactivation prompt and then retries. Success reports to the
 * listener and dismisses; errors show an alert and leave the picker open, and only a back or close
 * press reports failure.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core_ktx.core.utils.NXPCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.auth.loginselector.view.NUILoginSelectView;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NXPOAuthManager;
import kr.co.callalin.android.sns.NXPOAuthProvider;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXPReactivateAccountRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByTPARequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog;

public class NPGetNexonSNDialog extends NPDialogBase implements NUILoginSelectView.NUILoginButtonClickListener {

    public  static final String TAG = "NPGetNexonSNDialog";

    /**
     * Keys for the arguments Bundle written by newInstance and read back by createView, useNative
     * and getCurrentLoginType.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_USE_NATIVE_TPA = "use_native_tpa";
    public static final String KEY_CURRENT_LOGIN_TYPE = "current_login_type";

    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_SESSION = "session";
    public static final String KEY_TPATOKEN = "token";
    public static final String KEY_TPASTATE = "state";

    /**
     * May stay null; every call site checks it first, so the dialog still runs and dismisses on
     * success without a listener.
     */
    private NXPGetNexonSNListener resultListener;

    /**
     * onSuccess gets provider auth info only on the native path; the token path always passes
     * null. In this class onFailure is called only from onBackPressed, with LOGIN_USER_CANCELED.
     */
    public interface NXPGetNexonSNListener {
        void onSuccess(NXToyNexonSNResult nxToyNexonSNResult, NXPProviderAuthenticationInfo providerAuthenticationInfo);
        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * The negation of isWebTPA is stored under KEY_USE_NATIVE_TPA. useNative() reads that flag with a
     * default of true.
     */
    public static NPGetNexonSNDialog newInstance(Activity context, String title, String description, boolean isWebTPA, int currentLoginType) {
        NPGetNexonSNDialog dialog = new NPGetNexonSNDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(context));
        bundle.putBoolean(KEY_USE_NATIVE_TPA, !isWebTPA);
        // Later compared with the clicked provider code to decide whether the provider must be
        // logged out before signing in.
        bundle.putInt(KEY_CURRENT_LOGIN_TYPE, currentLoginType);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DESCRIPTION, description);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching, so it becomes the fragment's root view that
        // onConfigurationChanged casts back via getView.
        NUILoginSelectView loginSelectView =
                (NUILoginSelectView) inflater.inflate(
                        R.layout.nui_login_select_view_light, container, false);

        ToyLog.it(NXToyIntegrationTestCode.UseTPA, "CreateView with TPA.");

        getLocaleManager();
        Bundle bundle = getArguments();
        String title = bundle.getString(KEY_TITLE, null);

        // A null or empty title falls back to the localized login string; the description below
        // follows the same rule.
        loginSelectView.setTitleText(NXStringUtil.isNullOrEmpty(title) ? NUILocaleManager.Companion.getString(applicationContext, R.string.nplogin_login) : title);

        String description = bundle.getString(KEY_DESCRIPTION, null);
        loginSelectView.setDescriptionText(NXStringUtil.isNullOrEmpty(description) ?
                NUILocaleManager.Companion.getString(applicationContext, R.string.np_login_guide_msg) : description);

        // Fixed order of five login types; onClick parses each button's tag back into one of these
        // int values.
        loginSelectView.setMembershipList(getMembershipList());

        loginSelectView.updateMembershipUI(getActivity());
        loginSelectView.setOnLoginButtonClickListener(this);
        // Close goes through onBackPressed so the listener hears a user cancel, and is ignored
        // while a request is in progress.
        loginSelectView.setOnCloseButtonClickListener(view -> onBackPressed());

        if (NXPApplicationConfigManager.getInstance().getLoginHistoryButtonRightAlignEnabled()) {
            loginSelectView.setLoginHistoryButtonToRight();
        }
        // Resolved against the instance, so the history dialog opens on this dialog's current
        // activity.
        loginSelectView.setOnHistoryRequestClickListener(this::onClickLoginHistoryButton);
        return loginSelectView;
    }

    /**
     * With no argument present the native path is the default.
     */
    private boolean useNative() {
        return getArguments().getBoolean(KEY_USE_NATIVE_TPA, true);
    }

    /**
     * Missing argument falls back to LoginTypeNotLogined, so getNexonSNFromNative logs out first
     * unless the clicked code equals that value.
     */
    private int getCurrentLoginType() {
        return getArguments().getInt(KEY_CURRENT_LOGIN_TYPE, NXToyLoginType.LoginTypeNotLogined.getValue());
    }

    private List<Integer> getMembershipList() {
        return Arrays.asList(
                NXToyLoginType.LoginTypeNXCom.getValue(),
                NXToyLoginType.LoginTypeFaceBook.getValue(),
                NXToyLoginType.LoginTypeGoogle.getValue(),
                NXToyLoginType.LoginTypeNaver.getValue(),
                NXToyLoginType.LoginTypeApple.getValue()
        );
    }

    @Override
    public void onBackPressed() {
        // While a progress dialog is up, back is swallowed, so a pending request cannot be
        // abandoned and no cancel is reported mid-request.
        if (isShowingProgressDialog()) {
            return;
        }
        if (resultListener != null) {
            resultListener.onFailure(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled");
        }
        super.onBackPressed();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Window.setLocalFocus exists from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().setLocalFocus(true, true);
        }
    }

    /**
     * Set after newInstance and before any click; a listener set later only sees events that occur
     * after it is set.
     */
    public void setResultListener(NXPGetNexonSNListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * The web path prefers a registered OAuth provider; without one it falls back to the web login
     * dialog that yields a token and state.
     */
    private void getNexonSNFromWeb(final int serviceCode) {
        NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(serviceCode);

        // No plugin for the code means the click is only logged; no alert is shown.
        if (authPlugin == null) {
            ToyLog.e("authPlugin is null. loginType:" + serviceCode);
            return;
        }

        String serviceName = authPlugin.getServiceName();
        ToyLog.dd("Login TPA : " + serviceName);

        NXPOAuthProvider oauthProvider = NXPOAuthManager.getInstance().getProvider(serviceCode);
        if (oauthProvider != null) {
            // The progress dialog spans the whole authorization, and both callbacks dismiss it
            // before continuing.
            showProgressDialog();

            oauthProvider.performAuthorizationRequest(getActivity(), new NXPOAuthProvider.OAuthResultListener() {
                @Override
                public void onSuccess(NXPProviderAuthenticationInfo providerAuthenticationInfo) {
                    dismissProgressDialog();
                    requestNexonSNWithAuthInfo(providerAuthenticationInfo);
                }

                @Override
                public void onFailure(String errorMessage) {
                    dismissProgressDialog();
                    showAlertMessage(errorMessage);
                }
            });

            // Returning here keeps the fallback web dialog from opening as well.
            return;
        }

        NXPNXComLoginByTPADialog dialog = NXPNXComLoginByTPADialog.newInstance(getActivity(), serviceName);

        dialog.setResultListener(new NXPNXComLoginByTPADialog.WebTPACallback() {
            @Override
            public void onSuccess(String token, String state) {
                // The token and state go straight to the TPA request; no provider auth info exists
                // on this path.
                requestNexonSNWithToken(token, state);
            }

            @Override
            public void onFailure(String errorMessage) {
                showAlertMessage(errorMessage);
            }
        });

        // Closing the web dialog shows a cancel alert such as "<cancel text>(<code>)" but does not
        // notify resultListener; the picker stays open.
        dialog.setCloseListener(() -> {
            int errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
            showAlertMessage(getLocaleManager().getString(R.string.npres_logincancel) + "(" + errorCode + ")");
        });

        dialog.showDialog(getActivity(), "NPDialogBase");
    }

    private void getNexonSNFromNative(final int providerCode) {
        NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(providerCode);

        if (authPlugin == null) {
            ToyLog.d("authPlugin is null!! loginType:" + providerCode);
            return;
        }

        int currentLoginType = getCurrentLoginType();
        // A different provider than the current login is logged out first, and sign-in continues
        // in the logout callback whatever error it reports; the same provider signs in directly.
        if (currentLoginType != providerCode) {
            authPlugin.logout(getActivity(), (errorCode, errorText, data) -> getNexonSNWithProvider(authPlugin));
        } else {
            getNexonSNWithProvider(authPlugin);
        }
    }

    private void getNexonSNWithProvider(NPAuthPlugin authPlugin) {
        // Only plugins implementing NXPSignIn can sign in; others are logged and the click ends
        // there.
        if (!(authPlugin instanceof NXPSignIn)) {
            ToyLog.e("Can not support type. serviceName:" + authPlugin.getServiceName());
            return;
        }

        showProgressDialog();

        NXPProviderAuthenticationListener signInListener = new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo providerAuthenticationInfo) {
                dismissProgressDialog();
                requestNexonSNWithAuthInfo(providerAuthenticationInfo);
            }

            @Override
            public void onFailure(NXPAuthError authError) {
                dismissProgressDialog();

                // An inactive account carries its identifiers in dataSet; a missing or mistyped
                // entry, including a null memberType being unboxed, throws and is reported as an
                // internal logic error.
                if (authError.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
                    try {
                        String membershipId = (String) authError.dataSet.get("userID");
                        String memberId = (String) authError.dataSet.get("memberId");
                        int memberType = (Integer) authError.dataSet.get("memberType");
                        NXPProviderAuthenticationInfo authInfo = (NXPProviderAuthenticationInfo) authError.dataSet.get("NXPProviderAuthenticationInfo");

                        // The userID from dataSet is passed as the request's user id, and the
                        // retry below uses the auth info from dataSet, not a fresh sign-in.
                        reactivateAccount(memberId, membershipId, memberType, new ReactivateAccountCallback() {
                            @Override
                            public void onComplete() {
                                requestNexonSNWithAuthInfo(authInfo);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    } catch (Exception e) {
                        showSignInErrorMessageUsingAlertDialog(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(),
                                "exception occurred while creating NXPPendingAuthenticationInfo instance(errorCode : 1205), message is : "
                                        + e.getMessage());
                    }

                    return;
                }
                showSignInErrorMessageUsingAlertDialog(authError.errorCode, authError.errorDetail);
            }
        };

        Activity activity = getActivity();

        // For the NXCom provider a featureGetNexonSN flag is put on the activity's intent before
        // signIn, creating an empty intent if the activity has none.
        if (authPlugin.getProviderCode() == NXToyLoginType.LoginTypeNXCom.getValue()) {
            Intent intent = activity.getIntent();
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("featureGetNexonSN", true);
            activity.setIntent(intent);
        }
        ((NXPSignIn) authPlugin).signIn(activity, signInListener);
    }

    private NXToyLocaleManager getLocaleManager() {
        return NXToyLocaleManager.getInstance(applicationContext);
    }

    /**
     * Provider-specific cancel codes are collapsed into LOGIN_USER_CANCELED with the localized
     * cancel text; any other code keeps its own message.
     */
    private void showSignInErrorMessageUsingAlertDialog(int errorCode, String errorMessage) {
        ToyLog.d("original errorCode:" + errorCode + " , message:" + errorMessage);

        if (errorCode == NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode() ||
                errorCode == NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode() ||
                errorCode == NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode() ||
                errorCode == NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode()
        ) {
            errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
            errorMessage = getLocaleManager().getString(R.string.npres_logincancel);
        }
        showAlertMessage(errorMessage + "(" + errorCode + ")");
    }

    /**
     * Handles the web dialog's token. On success, nexonSNString is filled from the numeric
     * nexonSN, for example 12345 becomes "12345", before reporting.
     */
    private void requestNexonSNWithToken(String token, String state) {
        showProgressDialog();
        NXToyGetNexonSNByTPARequest request = new NXToyGetNexonSNByTPARequest(token, state);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                ToyLog.dd("nxtoyNexonsnResult:" + nxToyResult);
                dismissProgressDialog();

                // On a server error the alert shows errorText and the picker stays open for
                // another try.
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showAlertMessage(nxToyResult.errorText);
                    return;
                }

                if (resultListener != null) {
                    NXToyNexonSNResult nexonSNResult = (NXToyNexonSNResult) nxToyResult;
                    nexonSNResult.result.nexonSNString = Long.toString(nexonSNResult.result.nexonSN);
                    resultListener.onSuccess(nexonSNResult, null);
                }

                // Dismissed on success even when no listener is set.
                dismiss();
            }
        });
    }

    /**
     * Common end point for native sign-in, OAuth and reactivation retries; the request kind
     * depends on the login type in authInfo.
     */
    private void requestNexonSNWithAuthInfo(NXPProviderAuthenticationInfo authInfo) {
        showProgressDialog();

        GetNexonSNCallback callback = new GetNexonSNCallback() {
            @Override
            public void onComplete(NXToyNexonSNResult result) {
                dismissProgressDialog();

                // For an inactive account the user is asked to reactivate, and on success this
                // same method is called again with the same authInfo.
                if (result.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
                    NXToyNexonSNResult.ResultSet errorDataSet = result.result;

                    reactivateAccount(errorDataSet.memberId, errorDataSet.guid, errorDataSet.memberType, new ReactivateAccountCallback() {
                        @Override
                        public void onComplete() {
                            requestNexonSNWithAuthInfo(authInfo);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });

                    return;
                }

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The password held by authInfo is wiped once the request has failed; on
                    // success it is kept so it can reach the listener.
                    authInfo.clearPasswordChars();
                    showAlertMessage(result.errorText);
                    return;
                }

                if (resultListener != null) {
                    NXPProviderAuthenticationInfo authInfoInDialog = null;
                    // Auth info is handed to the listener only when the native flag is set; web
                    // OAuth results report null here.
                    if (useNative()) {
                        authInfoInDialog = authInfo;
                    }
                    resultListener.onSuccess(result, authInfoInDialog);
                }
                dismiss();
            }
        };

        // NXCom logins resolve by id and password; every other provider resolves by membership id.
        if (authInfo.getLoginType() == NXToyLoginType.LoginTypeNXCom.getValue()) {
            getNexonSNByNexonAuthInfo(authInfo, callback);
        } else {
            getNexonSNByMembershipInfo(authInfo, callback);
        }
    }

    /**
     * Lets both lookup variants report through one NXToyNexonSNResult shape, so the inactive,
     * error and success handling above is shared.
     */
    private interface GetNexonSNCallback {
        void onComplete(NXToyNexonSNResult result);
    }

    private interface ReactivateAccountCallback {
        void onComplete();

        void onFailure();
    }

    /**
     * Asks the user to reactivate and, on confirmation, posts the reactivation request. Cancel, a
     * dismissed dialog, a server error and a detached fragment all end in callback.onFailure; only
     * a successful request calls onComplete.
     */
    private void reactivateAccount(final String memberId, final String userID, final int memberType, final ReactivateAccountCallback callback) {
        Activity activity = getActivity();
        // Without an activity no dialog can be shown, so failure is reported at once and no alert
        // appears.
        if (activity == null) {
            callback.onFailure();
            return;
        }

        NUIAlertDialog alertDialog = new NUIAlertDialog(activity, true);
        alertDialog.setMessage(NUILocaleManager.Companion.getString(applicationContext, R.string.npres_reactivate_account_dialog_description));
        alertDialog.setNegativeButton(NUILocaleManager.Companion.getString(applicationContext, R.string.npres_cancel), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                showAlertMessage(getLocaleManager().getString(R.string.npres_reactivate_account_user_cancel_text));
                callback.onFailure();
            }
        });
        // Dismissing the prompt without a button behaves exactly like the cancel button.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showAlertMessage(getLocaleManager().getString(R.string.npres_reactivate_account_user_cancel_text));
                callback.onFailure();
            }
        });
        alertDialog.setPositiveButton(NUILocaleManager.Companion.getString(applicationContext, R.string.npres_reactivate_account_dialog_positive_button_text), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                showProgressDialog();

                NXPReactivateAccountRequest request = new NXPReactivateAccountRequest(memberId, userID, memberType);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(final NXToyResult nxToyResult) {
                        dismissProgressDialog();

                        if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            // A toast confirms the reactivation before the caller retries its
                            // lookup.
                            NXPToastUtil.show(applicationContext, getLocaleManager().getString(R.string.npres_reactivate_account_success_text), 0);
                            callback.onComplete();
                        } else {
                            showAlertMessage(nxToyResult.errorText);
                            callback.onFailure();
                        }
                    }
                });
            }
        });

        // Shown through runOnUiThread so this can be called from sign-in or request callbacks on
        // whatever thread they run.
        activity.runOnUiThread(alertDialog::show);
    }

    private void getNexonSNByNexonAuthInfo(NXPProviderAuthenticationInfo authInfo, final GetNexonSNCallback callback) {
        // An empty or null password short-circuits with an internal-error result through the same
        // callback, which then clears the password and shows "password is empty".
        char[] password = authInfo.getPasswordChars();

        if (NXPCharUtil.isNullOrEmpty(password)) {
            callback.onComplete(new NXToyNexonSNResult(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(), "password is empty"));
            return;
        }

        NXToyGetNexonSNByNXKLoginRequest request = new NXToyGetNexonSNByNXKLoginRequest(authInfo.getId(), password);

        NXToyRequestPostman.getInstance().postRequest(request, nxToyResult -> {
            // The result is cast to NXToyNexonSNResult, and nexonSNString is filled from the long
            // even when errorCode reports a failure.
            NXToyNexonSNResult nxToyNexonsnResult = (NXToyNexonSNResult) nxToyResult;
            nxToyNexonsnResult.result.nexonSNString = String.valueOf(nxToyNexonsnResult.result.nexonSN);
            callback.onComplete(nxToyNexonsnResult);
        });
    }

    private void getNexonSNByMembershipInfo(NXPProviderAuthenticationInfo authInfo, final GetNexonSNCallback callback) {
        String accessToken = null;

        // Only Naver auth info carries its access token in the password chars; for other providers
        // the access token stays null, while the biz token is passed for all.
        if (authInfo.getLoginType() == NXToyLoginType.LoginTypeNaver.getValue()) {
            char[] accessTokenChars = authInfo.getPasswordChars();
            if (accessTokenChars != null) {
                accessToken = new String(accessTokenChars);
            }
        }

        NXToyGetNexonSNByMembershipIdRequest request = new NXToyGetNexonSNByMembershipIdRequest(
                authInfo.getLoginType(), authInfo.getId(),
                authInfo.getFbBizToken(), accessToken);

        NXToyRequestPostman.getInstance().postRequest(request, nxToyResult -> {
            ToyLog.dd("getNexonSNResult:"+ nxToyResult);
            callback.onComplete(convertToNexonSNResult((NXToyGetNexonSNByMembershipIdResult) nxToyResult));
        });
    }

    /**
     * Copies a membership-id result into NXToyNexonSNResult, where nexonSN arrives as a string and
     * must be parsed into the long field.
     */
    private NXToyNexonSNResult convertToNexonSNResult(NXToyGetNexonSNByMembershipIdResult getNexonSNByMembershipIdResult) {
        NXToyNexonSNResult nxToyNexonSNResult = new NXToyNexonSNResult();

        nxToyNexonSNResult.errorCode = getNexonSNByMembershipIdResult.errorCode;
        nxToyNexonSNResult.errorText = getNexonSNByMembershipIdResult.errorText;
        nxToyNexonSNResult.errorDetail = getNexonSNByMembershipIdResult.errorDetail;

        nxToyNexonSNResult.result.memSNUuid = getNexonSNByMembershipIdResult.result.memSNUuid;
        nxToyNexonSNResult.result.nexonSNString = getNexonSNByMembershipIdResult.result.nexonSN;
        nxToyNexonSNResult.result.npSN = getNexonSNByMembershipIdResult.result.npSN;
        nxToyNexonSNResult.result.memberId = getNexonSNByMembershipIdResult.result.memberId;
        nxToyNexonSNResult.result.memberType = getNexonSNByMembershipIdResult.result.memberType;

        try {
            // "12345" parses to 12345; a null or non-numeric string raises NumberFormatException,
            // leaving nexonSN as the constructor set it while nexonSNString keeps the raw value.
            nxToyNexonSNResult.result.nexonSN = Long.parseLong(nxToyNexonSNResult.result.nexonSNString);
        } catch (NumberFormatException e) {
            ToyLog.d("numberFormatException e:" + e);
        }

        return nxToyNexonSNResult;
    }

    private void showAlertMessage(final String message) {
        Activity activity = getActivity();

        // Without an attached activity the message is dropped silently.
        if (activity == null) {
            return;
        }

        String confirmText = getLocaleManager().getString(R.string.confirm);

        NUIAlertDialog alertDialog = new NUIAlertDialog(activity);
        alertDialog.setMessage(message);
        // A null click listener gives a plain confirm button that only closes the alert.
        alertDialog.setPositiveButton(confirmText, null);
        alertDialog.show();
    }

    private void onClickLoginHistoryButton(View view) {
        // Opens the login history dialog in its AGREE mode on top of this one.
        NXPLoginHistoryDialog dialog = NXPLoginHistoryDialog.newInstance(getActivity(), NXPLoginHistoryAlertType.AGREE);
        dialog.showDialog(getActivity(), "NPDialogBase");
    }

    @Override
    public void onClick(String tag) {
        int loginType;

        try {
            // The tag is the button's login type as a decimal string; anything unparsable is
            // logged and the click is ignored.
            loginType = Integer.parseInt(tag);
        } catch (NumberFormatException e) {
            ToyLog.e("parse failed. tag:" + tag + ", exception:" + e);
            return;
        }

        // NXCom always takes the native path, even when the dialog was created for web TPA.
        if (useNative() || loginType == NXToyLoginType.LoginTypeNXCom.getValue()) {
            getNexonSNFromNative(loginType);
        } else {
            getNexonSNFromWeb(loginType);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The root view from createView; it is null once the view is destroyed, hence the check
        // before refreshing the membership buttons.
        NUILoginSelectView loginSelectView =  (NUILoginSelectView)getView();

        if (loginSelectView != null && isAdded()) {
            loginSelectView.updateMembershipUI(getActivity());
        }
    }
}
