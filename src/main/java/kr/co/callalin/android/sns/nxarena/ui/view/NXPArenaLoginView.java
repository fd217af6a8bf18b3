/*
 * Builds a sign-in form with an id field, a password field, forgot-password and create-account
 * links and a login button, setting all labels and hints in initView from the locale stored in
 * NXToyCommonPreferenceController. Each widget is looked up once and cached in a field, and each
 * public method quietly does nothing, or yields an empty or null value, when its widget was not
 * found. Typing into either field clears that field's error and works out again whether the login
 * button may be enabled. Callers attach click behaviour through the listener setters.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import com.callalin.core_ktx.core.utils.NXPLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaLoginView extends NXPRelativeLayout {
    /**
     * Set by initView; these stay null until it runs, or for good if the layout lacks the matching
     * id, which is why every method below checks them first.
     */
    private NXInputEditView idInputEditView;
    private NXInputEditView passwordInputEditView;
    private TextView forgotPasswordButtonTextView;
    private TextView createAccountButtonTextView;
    private Button loginButton;

    public NXPArenaLoginView(Context context) {
        super(context);
    }

    public NXPArenaLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // Read once and reused for every label below, so the whole form uses one locale.
        String localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

        View backButton = findViewById(R.id.backBtn);
        if (backButton != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout;
            // setBackButtonListener can still attach a handler to the hidden button.
            backButton.setVisibility(View.INVISIBLE);
        }

        idInputEditView = findViewById(R.id.nexon_arena_login_id_input_edit_view);
        if (idInputEditView != null) {
            // Asks for a Done action, no fullscreen extract editor and an ASCII-capable keyboard;
            // the password field uses the same flags.
            idInputEditView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_FLAG_FORCE_ASCII);
            idInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            idInputEditView.setFocus();
            idInputEditView.setHint(
                    NXPLocalizedString.getText(getContext(), localeCode, R.string.npres_auth_arena_email_hint));
            // Runs on every edit: the stale error under the id field is cleared first, then the
            // login button state is worked out again from both fields.
            idInputEditView.setListener((s, start, before, count) -> {
                setIdErrorMessage("");
                disableButtonIfCharSequenceIsZero();
            });
        }

        passwordInputEditView = findViewById(R.id.nexon_arena_login_password_input_edit_view);
        if (passwordInputEditView != null) {
            passwordInputEditView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_FLAG_FORCE_ASCII);
            passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInputEditView.setTransformationMethod();
            passwordInputEditView.setHint(
                    NXPLocalizedString.getText(getContext(), localeCode, R.string.npres_auth_arena_password_hint));
            // Mirrors the id listener, so editing either field can enable or disable the button.
            passwordInputEditView.setListener((s, start, before, count) -> {
                setPasswordErrorMessage("");
                disableButtonIfCharSequenceIsZero();
            });
        }

        forgotPasswordButtonTextView = findViewById(R.id.nexon_arena_login_reset_password_button);
        if (forgotPasswordButtonTextView != null) {
            forgotPasswordButtonTextView.setText(
                    NXPLocalizedString.getText(getContext(), localeCode, R.string.npres_auth_arena_forgot_password));
        }

        createAccountButtonTextView = findViewById(R.id.nexon_arena_login_create_account_button);
        if (createAccountButtonTextView != null) {
            createAccountButtonTextView.setText(
                    NXPLocalizedString.getText(getContext(), localeCode, R.string.npres_auth_arena_create_account));
        }

        loginButton = findViewById(R.id.nexon_arena_login_button);
        if (loginButton != null) {
            loginButton.setText(NXPLocalizedString.getText(getContext(), localeCode, R.string.npres_auth_arena_login));
        }
    }

    /**
     * Returns an empty string rather than null when the id field is missing, so callers can
     * compare or trim without a null check.
     */
    public String getIdText() {
        if (idInputEditView == null) {
            return "";
        }

        return idInputEditView.getText();
    }

    public void setIdText(String text) {
        if (idInputEditView == null) {
            return;
        }
        idInputEditView.setText(text);
    }

    public void setIdErrorMessage(String errorMessage) {
        if (idInputEditView == null) {
            return;
        }
        idInputEditView.setErrorMessage(errorMessage);
    }

    /**
     * Unlike getIdText, this yields null when the password field is missing, so callers must check
     * before reading it.
     */
    public Editable getPasswordTextEditable() {
        if (passwordInputEditView == null)
            return null;

        return passwordInputEditView.getTextEditable();
    }

    public void setPasswordErrorMessage(String errorMessage) {
        if (passwordInputEditView == null) {
            return;
        }
        passwordInputEditView.setErrorMessage(errorMessage);
    }

    public void clearPasswordText() {
        if (passwordInputEditView == null) {
            return;
        }
        passwordInputEditView.clearText();
    }

    /**
     * A state set here holds only until the next edit in either field, because the text listeners
     * call disableButtonIfCharSequenceIsZero again.
     */
    public void setLoginButtonEnabled(boolean isEnable) {
        if (loginButton == null) {
            return;
        }
        loginButton.setEnabled(isEnable);
    }

    public void setLoginButtonListener(NXClickListener clickListener) {
        if (loginButton == null) {
            return;
        }
        loginButton.setOnClickListener(clickListener);
    }

    public void setCreateAccountButtonListener(NXClickListener clickListener) {
        if (createAccountButtonTextView == null) {
            return;
        }
        createAccountButtonTextView.setOnClickListener(clickListener);
    }

    public void setForgotPasswordButtonListener(NXClickListener clickListener) {
        if (forgotPasswordButtonTextView == null) {
            return;
        }
        forgotPasswordButtonTextView.setOnClickListener(clickListener);
    }

    public void setBackButtonListener(NXClickListener clickListener) {
        ImageButton backButton = findViewById(R.id.backBtn);
        if (backButton == null) {
            return;
        }
        backButton.setOnClickListener(clickListener);
    }

    public void setCloseButtonListener(NXClickListener clickListener) {
        ImageButton closeButton = findViewById(R.id.closeBtn);
        if (closeButton == null) {
            return;
        }
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * Enables the login button only when both fields hold at least one character. For example, id
     * "a" with an empty password disables it, and typing one password character then enables it. A
     * missing field keeps the button disabled.
     */
    private void disableButtonIfCharSequenceIsZero() {
        if (loginButton == null) {
            return;
        }

        if (idInputEditView == null || passwordInputEditView == null) {
            loginButton.setEnabled(false);
            return;
        }

        if (idInputEditView.getTextLength() > 0 && passwordInputEditView.getTextLength() > 0) {
            loginButton.setEnabled(true);
            return;
        }

        loginButton.setEnabled(false);
    }
}
