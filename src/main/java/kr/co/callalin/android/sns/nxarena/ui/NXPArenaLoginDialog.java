/*
 * Shows Arena's sign-in form as a dialog and reports at most one result to the listener set
 * through setResultListener. The login button packs the typed e-mail and password into a bundle,
 * while the close button and back key report a localized cancel. Both paths go through dispatch,
 * which detaches the listener before dismissing. The forgot-password and create-account buttons
 * open web pages through NXBoardManager without ending the dialog.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.NUIArena;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaLoginView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Arena's e-mail/password form (NXPArenaLoginView). Login answers Success with the e-mail and password in
 * the bundle (NUIArena's keys); close answers a user cancel. The forgot-password and create-account
 * buttons open Arena's pages.
 */
public class NXPArenaLoginDialog extends NPDialogBase {
    private NPAuthListener resultListener;

    public static NXPArenaLoginDialog newInstance(Activity activity) {
        NXPArenaLoginDialog dialog = new NXPArenaLoginDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(args);
        return dialog;
    }

    public void setResultListener(NPAuthListener listener) {
        resultListener = listener;
    }

    @Override
    public View createView() {
        NXPArenaLoginView loginView = (NXPArenaLoginView) View.inflate(getActivity(), R.layout.nxp_arena_login_view, null);
        // The login button starts disabled; the view has to enable it before a login can be sent.
        loginView.setLoginButtonEnabled(false);
        loginView.setLoginButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                Bundle data = new Bundle();
                data.putString(NUIArena.KEY_EMAIL_ID_TO_PASS_BUNDLE, loginView.getIdText());
                // The password is read from the editable and copied to a String before the field
                // is cleared on the next line.
                data.putString(NUIArena.KEY_PASSWORD_TO_PASS_BUNDLE, String.valueOf(loginView.getPasswordTextEditable()));
                // Clearing runs after the copy, so the bundle keeps the password while the form no
                // longer shows it.
                loginView.clearPasswordText();
                dispatch(AuthErrorCode.Success.value, "", data);
            }
        });
        loginView.setForgotPasswordButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                NXBoardManager.getInstance().showWeb(getActivity(), new NXPWebInfo(NXPArenaUtil.getResetPasswordURL()), null);
            }
        });
        loginView.setCreateAccountButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                NXBoardManager.getInstance().showWeb(getActivity(), new NXPWebInfo(NXPArenaUtil.getCreateAccountURL()), null);
            }
        });
        loginView.setCloseButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Routed through onBackPressed so the close button and the back key report the
                // same cancel.
                onBackPressed();
            }
        });
        return loginView;
    }

    @Override
    public void onBackPressed() {
        String message = NXToyLocaleManager.getInstance(getActivity()).getString(R.string.npres_logincancel);
        dispatch(AuthErrorCode.UserCancel.value, message, null);
    }

    private void dispatch(int code, String message, Bundle data) {
        NPAuthListener listener = resultListener;
        // The field is emptied before dismiss, so any later dispatch finds no listener and only
        // dismisses; each listener hears at most one result.
        resultListener = null;
        dismiss();
        if (listener != null) {
            // The message goes through NXStringUtil.getOrEmpty; login passes an empty message and
            // cancel passes the localized text.
            listener.onResult(code, NXStringUtil.getOrEmpty(message), data);
        }
    }
}
