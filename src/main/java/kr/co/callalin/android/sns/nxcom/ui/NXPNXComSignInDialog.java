/*
 * Shows a dialog that takes an account ID and password, checks the input, posts one of two login
 * requests, and reports the outcome to an authentication listener. newInstance stores the preset
 * ID and a sign-up flag in the fragment arguments. createView reads them back to wire the login
 * view, and the same flag later picks which request signIn posts. The password travels as a char
 * array and is zero-filled once it is rejected or the request's callback finishes. Sign-up and
 * ID/password search are forwarded to an event delegate, while back and close report a user
 * cancellation to the listener.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import kr.co.callalin.npaccount.auth.AuthErrorCode;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPByteUtil;
import com.callalin.core_ktx.core.utils.NXPCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.auth.util.NUILoginUtil;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.Arrays;

import kr.co.callalin.android.sns.nxcom.NXPNexonComEventDelegate;
import kr.co.callalin.android.sns.nxcom.ui.view.NUINexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import com.callalin.core_ktx.core.utils.NXPLocalizedString;
import kr.co.callalin.npaccount.auth.request.NXPValidateNXLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.result.NXPValidateNXLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Callers must set a result listener and an event handler before the user acts; otherwise outcomes
 * and button actions are silently dropped.
 */
public class NXPNXComSignInDialog extends NPDialogBase {
    public static final String TAG = "NXPNXComSignInDialog";

    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    public static final String KEY_SUPPORT_SIGN_UP = "key_support_nexon_sign_up";

    private NUINexonLoginView nexonLoginView;
    /**
     * Read from the arguments in createView. It controls both whether the sign-up button is shown
     * and whether signIn posts the validation request or the serial-number request.
     */
    private boolean supportSignUp;
    private NXPProviderAuthenticationListener resultListener;
    /**
     * Captured in createView and reused for every later localized error message, so createView
     * must have run before signIn is reached.
     */
    private String localeCode;
    private NXPNexonComEventDelegate eventHandler;

    /**
     * The theme is passed through the arguments under the "android:theme" key. The ID may be
     * empty; createView only prefills the field when the ID is not blank.
     */
    public static NXPNXComSignInDialog newInstance(Activity activity, String nexonAccountId, boolean supportSignUp) {
        NXPNXComSignInDialog ds = new NXPNXComSignInDialog();

        Bundle arg = new Bundle();
        arg.putInt("android:theme", getToyDefaultTheme(activity));
        arg.putString(KEY_NEXON_ACCOUNT_ID, nexonAccountId);
        arg.putBoolean(KEY_SUPPORT_SIGN_UP, supportSignUp);
        ds.setArguments(arg);

        return ds;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Assumes arguments exist, which holds only when the dialog is built through newInstance.
        Bundle args = getArguments();

        nexonLoginView = (NUINexonLoginView) inflater.inflate(R.layout.nxp_nexon_login_view, container, false);
        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

        nexonLoginView.setIdEditHint(NXPLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        nexonLoginView.setIdTextChangeListener((s, start, before, count) -> onChangeIdText(s));

        nexonLoginView.setPasswordEditHint(NXPLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        nexonLoginView.setPasswordTextChangeListener((text, start, before, count) -> NXPNXComSignInDialog.this.onChangePasswordText(text));

        String nexonAccountId = args.getString(KEY_NEXON_ACCOUNT_ID, "");
        if (NXStringUtil.isNotBlank(nexonAccountId)) {
            nexonLoginView.setIdText(nexonAccountId);
        }

        nexonLoginView.setLoginButton(NXPLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login), v -> NXPNXComSignInDialog.this.onClickSignInButton(v));

        // A missing flag defaults to true, meaning sign-up is shown and the validation request is
        // used.
        supportSignUp = args.getBoolean(KEY_SUPPORT_SIGN_UP, true);
        if (supportSignUp) {
            nexonLoginView.setSignUpButton(NXPLocalizedString.getText(applicationContext, localeCode, R.string.nxjoin_description), v -> NXPNXComSignInDialog.this.onClickSignUpButton(v));
        } else {
            nexonLoginView.setSignUpVisibility(View.GONE);
        }

        nexonLoginView.setSearchIdButton(NXPLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn), v -> NXPNXComSignInDialog.this.onClickSearchIdButton(v));
        nexonLoginView.setSearchPwButton(NXPLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn), v -> NXPNXComSignInDialog.this.onClickSearchPasswordButton(v));

        nexonLoginView.setOnCloseButtonClickListener(v -> NXPNXComSignInDialog.this.onClickCloseButton(v));

        // Set default status
        nexonLoginView.setLoginButtonEnabled(false);

        return nexonLoginView;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request is in flight, so the user cannot cancel between posting
        // and the callback.
        if (isShowingProgressDialog()) {
            return;
        }

        if (resultListener != null) {
            // Reports cancellation with LOGIN_USER_CANCELED before the base class handles back;
            // the close button also ends up here.
            resultListener.onFailure(new NXPAuthError(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", "user cancel"));
        }

        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // The null check makes a second dismiss skip the field clearing, since the first call
        // drops the view reference.
        if (nexonLoginView != null) {
            nexonLoginView.setIdText("");
            nexonLoginView.clearPasswordText();

            nexonLoginView = null;
        }

        super.dismiss();
    }


    // Interactors With Outside
    public void setResultListener(NXPProviderAuthenticationListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setEventHandler(NXPNexonComEventDelegate eventHandler) {
        this.eventHandler = eventHandler;
    }

    private void signIn(final String nexonAccountId, final char[] password) {
        // A blank ID stops the login before any request. The password chars are wiped here because
        // the caller no longer holds a copy once the field has been cleared.
        if (NXStringUtil.isNullOrBlank(nexonAccountId)) {
            nexonLoginView.setErrorMessage(NXPLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_id));

            if (NXPCharUtil.isNotEmpty(password)) {
                Arrays.fill(password, '\0');
            }

            return;
        }

        // An empty or null array has nothing to wipe, so this path returns without filling.
        if (NXPCharUtil.isNullOrEmpty(password)) {
            nexonLoginView.setErrorMessage(NXPLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_pw));
            return;
        }

        showProgressDialog();

        // Only an ID that passes the email check is forwarded as the email; otherwise the email
        // slot in the result info is null.
        final String email = NXStringUtil.isValidEmail(nexonAccountId) ? nexonAccountId : null;
        NXToyRequestListener requestListener = result -> {
            dismissProgressDialog();

            // Any non-success code, including INACTIVE_ACCOUNT, goes to handleSignInError, which
            // takes over wiping the password and updating the UI.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                handleSignInError(result, nexonAccountId, email, password);
                return;
            }

            if (resultListener != null) {
                NXPProviderAuthenticationInfo info = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), nexonAccountId, password, email);

                resultListener.onSuccess(info);
            }

            // Do not return before clear password data
            Arrays.fill(password, '\0');

            dismiss();
        };

        // The result type that handleSignInError later casts to depends on this choice:
        // NXPValidateNXLoginResult when sign-up is supported, NXToyNexonSNResult otherwise.
        if (supportSignUp) {
            NXPValidateNXLoginRequest request = new NXPValidateNXLoginRequest(nexonAccountId, password);
            NXToyRequestPostman.getInstance().postRequest(request, requestListener);
        } else { // supportSignUp == false
            NXToyGetNexonSNByNXKLoginRequest request = new NXToyGetNexonSNByNXKLoginRequest(nexonAccountId, password);
            NXToyRequestPostman.getInstance().postRequest(request, requestListener);
        }
    }

    private void handleSignInError(NXToyResult result, final String nexonAccountId, String email, final char[] password) {
        // An inactive account is reported as a failure that still carries the credentials plus the
        // member ID, guid and member type from the server result. The dialog then closes, so the
        // listener can continue with that account.
        if (result.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
            if (resultListener != null) {
                NXPProviderAuthenticationInfo info = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), nexonAccountId, password, email);

                String memberID;
                String guid;
                int memberType;
                if (result instanceof NXPValidateNXLoginResult) {
                    NXPValidateNXLoginResult loginResult = (NXPValidateNXLoginResult) result;
                    memberID = loginResult.result.memberId;
                    guid = loginResult.result.guid;
                    memberType = loginResult.result.memberType;
                } else { // result instanceof NXToyNexonSNResult
                    NXToyNexonSNResult nexonSNResult = (NXToyNexonSNResult) result;
                    memberID = nexonSNResult.result.memberId;
                    guid = nexonSNResult.result.guid;
                    memberType = nexonSNResult.result.memberType;
                }

                NXPAuthError error = new NXPAuthError(result.errorCode, result.errorText, result.errorDetail, info, guid, memberID, memberType);
                resultListener.onFailure(error);
            }

            // Do not return before clear password data
            Arrays.fill(password, '\0');

            dismiss();
        } else {
            // Other errors keep the dialog open and show the server's error text under the fields.
            // The password field was already cleared when login was clicked, so the user must type
            // it again.
            Arrays.fill(password, '\0');

            nexonLoginView.setErrorMessage(result.errorText);
        }
    }

    // Button Events
    private void onClickSignUpButton(View v) {
        if (eventHandler == null) {
            ToyLog.d("callalin.com sign up button eventHandler is null");
            return;
        }

        // A service flag picks between simple sign-up, which logs in right away on success, and
        // the regular sign-up flow, which only prefills the ID.
        if (NXPService.getInstance().useKrpcSimpleSignUp()) {
            eventHandler.onSimpleSignUp(getActivity(), (errorCode, message, extraData) -> {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String errorMessage;

                    // Invalid sign-up credentials get a dedicated retry message. Any other failure
                    // gets the generic retry text with the code appended; for example, code 5
                    // yields the message followed by " (5)".
                    if (errorCode == AuthErrorCode.InvalidSignUpCredentials.value) {
                        errorMessage = NUILocaleManager.Companion.getString(applicationContext, R.string.npres_simple_sign_up_login_retry_message);
                    } else {
                        errorMessage = NUILocaleManager.Companion.getString(applicationContext, R.string.npres_common_error_retry_message) + " (" + errorCode + ")";
                    }

                    NUIAlertDialog alertDialog = new NUIAlertDialog(getActivity());
                    alertDialog.setMessage(errorMessage);
                    alertDialog.setPositiveButton(NUILocaleManager.Companion.getString(applicationContext, R.string.confirm), null);
                    alertDialog.show();

                    return;
                }

                // login탭 호출
                String nexonAccountId = extraData.getString(KEY_NEXON_ACCOUNT_ID, "");
                String base64encodedPassword = extraData.getString("base64EncodedPassword", "");
                // The password arrives Base64-encoded in the extras and is decoded into a char
                // array. signIn then owns that array and wipes it.
                char[] passwordChars = NXPCharUtil.toCharArray(NXPByteUtil.base64Decode(base64encodedPassword));
                signIn(nexonAccountId, passwordChars);
            });
        } else {
            eventHandler.onSignUpNXCom(getActivity(), (errorCode, message, extraData) -> {
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    String nexonAccountID = extraData.getString("key_nexon_id", "");
                    // Only the ID is filled in after regular sign-up; the user still has to enter
                    // the password and press login.
                    nexonLoginView.setIdText(nexonAccountID);
                }
            });
        }
    }

    private void onClickSignInButton(View v) {
        // Without a network the method returns before reading the fields, so the typed password
        // stays in place.
        if (!NXDeviceUtil.isAvailableNetwork(applicationContext)) {
            NXPToastUtil.show(applicationContext, NXPLocalizedString.getText(applicationContext, localeCode, R.string.npres_check_network), Toast.LENGTH_SHORT);
            return;
        }

        // Autofill saving needs API level 26 (Android O) or higher, so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NUILoginUtil.saveAccountInfoToAutofillService(getActivity());
        }

        // The ID is trimmed here, while onChangeIdText checks the untrimmed length. An ID of only
        // spaces therefore enables the button but fails the blank check in signIn.
        String nexonAccountId = nexonLoginView.getIdText().trim();
        Editable passwordTextEditable = nexonLoginView.getPasswordTextEditable();
        if (passwordTextEditable == null) {
            ToyLog.e("EditText is null.");
            return;
        }

        char[] password = NXPCharUtil.getChars(passwordTextEditable);
        // Clearing the field fires onChangePasswordText with empty text, which disables the login
        // button until a new password is typed.
        nexonLoginView.clearPasswordText();

        // Clears the previous error before the new attempt so a stale message is not shown
        // alongside the result.
        nexonLoginView.setErrorMessage("");

        signIn(nexonAccountId, password);
    }

    private void onClickSearchIdButton(View v) {
        if (eventHandler != null) {
            eventHandler.onSearchID(getActivity());
        }
    }

    private void onClickSearchPasswordButton(View v) {
        if (eventHandler != null) {
            eventHandler.onSearchPassword(getActivity());
        }
    }

    private void onClickCloseButton(View v) {
        onBackPressed();
    }

    /**
     * The button is enabled only when both fields are non-empty. For example, typing "a" with an
     * empty password leaves it disabled.
     */
    private void onChangeIdText(CharSequence id) {
        if (id.length() == 0) {
            nexonLoginView.setLoginButtonEnabled(false);
        } else {
            boolean enabled = !nexonLoginView.getPasswordText().isEmpty();
            nexonLoginView.setLoginButtonEnabled(enabled);
        }
    }

    private void onChangePasswordText(CharSequence password) {
        // Any password edit clears the error message, so an error shown after a failed attempt
        // goes away once the user starts retyping.
        nexonLoginView.setErrorMessage("");

        if (password.length() == 0) {
            nexonLoginView.setLoginButtonEnabled(false);
        } else {
            boolean enabled = !nexonLoginView.getIdText().isEmpty();
            nexonLoginView.setLoginButtonEnabled(enabled);
        }
    }
}
