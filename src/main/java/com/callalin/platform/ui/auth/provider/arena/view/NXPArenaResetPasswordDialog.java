/*
 * Builds a one-button dialog whose text and confirm action depend on the mode argument, and
 * reports the outcome to the single NPAuthListener given to setResultListener. Arguments are set
 * only through withArguments, which this class and its change-password subclass both call, so
 * createView can read mode and email back from them. Every exit, confirm or back, goes through
 * dispatch, which dismisses the dialog and passes the code to the listener at most once.
 */
package com.callalin.platform.ui.auth.provider.arena.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.util.NUILocaleManager;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;

/**
 * Tells an Arena user (mode 1, an N-mode user) that the password-reset mail was sent to the e-mail: confirming
 * answers 0, going back 90201 (cancel). The change dialog (mode 2) opens Arena's password page instead.
 */
public class NXPArenaResetPasswordDialog extends NUIDialogBase {
    protected static final String KEY_MODE = "mode";
    protected static final String KEY_EMAIL = "email";
    private NPAuthListener resultListener;

    public static NXPArenaResetPasswordDialog newInstance(Activity activity, int mode, String email) {
        return withArguments(new NXPArenaResetPasswordDialog(), activity, mode, email);
    }

    /**
     * The activity is used only to pick the default theme that is stored with the arguments.
     */
    protected static <T extends NXPArenaResetPasswordDialog> T withArguments(T dialog, Activity activity, int mode, String email) {
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putInt(KEY_MODE, mode);
        args.putString(KEY_EMAIL, email);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * If no listener is set when the dialog answers, the result is dropped.
     */
    public void setResultListener(NPAuthListener listener) {
        resultListener = listener;
    }

    @Override
    public View createView() {
        int mode = getArguments().getInt(KEY_MODE);
        String email = getArguments().getString(KEY_EMAIL);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getActivity());
        // Mode 2 selects the change-password text and every other value selects the mail-sent
        // text. The email fills the string's format argument.
        message.setText(NUILocaleManager.localizedContext(getActivity()).getString(mode == 2
                ? R.string.npres_arena_change_password_message : R.string.npres_arena_reset_password_mail_sent, email));
        layout.addView(message);
        Button confirm = new Button(getActivity());
        confirm.setText(NUILocaleManager.getString(getActivity(), R.string.confirm));
        confirm.setOnClickListener(v -> {
            // In mode 2, answering 0 waits for the board manager's page callback and ignores that
            // callback's result. In other modes, 0 is answered at once.
            if (mode == 2) {
                NXBoardManager.getInstance().showWeb(getActivity(), new NXPWebInfo(NXPArenaUtil.getResetPasswordURL()),
                        result -> dispatch(0, ""));
            } else {
                dispatch(0, "");
            }
        });
        layout.addView(confirm);
        return layout;
    }

    @Override
    public void onBackPressed() {
        // Back answers 90201 with the localized login-cancel text as its detail.
        dispatch(90201, NUILocaleManager.getString(getActivity(), R.string.npres_logincancel));
    }

    private void dispatch(int code, String detail) {
        // The listener is cleared before dismissing, so a later dispatch (for example, back after
        // confirm) finds null and reports nothing.
        NPAuthListener listener = resultListener;
        resultListener = null;
        dismiss();
        if (listener != null) {
            listener.onResult(code, detail, new Bundle());
        }
    }
}
