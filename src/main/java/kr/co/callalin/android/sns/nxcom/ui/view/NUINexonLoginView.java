/*
 * Wraps the inflated login form, so a host sets texts, hints, listeners and errors through methods
 * instead of view ids. Child views are found in initView, which NXPLinearLayout calls from
 * onFinishInflate. Every setter here therefore needs the layout inflated first, because the fields
 * are null until then. Text changes reach the host through NXInputEditView listeners, and button
 * presses through the View.OnClickListeners passed in.
 */
package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * The Nexon.com id/password form (R.layout.nxp_nexon_login_view): id and password fields, the login
 * button, sign-up and the id/password searches, and a close button. Errors show under the password field.
 */
public class NUINexonLoginView extends NXPLinearLayout {
    private NXInputEditView idInput;
    private NXInputEditView passwordInput;
    private Button loginButton;

    public NUINexonLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        idInput = findViewById(R.id.etIdInput);
        passwordInput = findViewById(R.id.etPasswordInput);
        // The password field takes plain text with the password variation, and its transformation
        // method masks the characters shown.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod();
        // Only the login button is kept in a field; the other buttons are looked up by id each
        // time they are set.
        loginButton = findViewById(R.id.nploginLoginBtn);
    }

    public void setIdEditHint(String hint) {
        idInput.setHint(hint);
    }

    /**
     * Each call adds another watcher to the field through NXInputEditView.setListener; earlier
     * listeners keep firing.
     */
    public void setIdTextChangeListener(NXInputEditView.TextChangedListener listener) {
        idInput.setListener(listener);
    }

    public void setPasswordEditHint(String hint) {
        passwordInput.setHint(hint);
    }

    public void setPasswordTextChangeListener(NXInputEditView.TextChangedListener listener) {
        passwordInput.setListener(listener);
    }

    public void setIdText(String text) {
        idInput.setText(text);
    }

    public String getIdText() {
        return idInput.getText();
    }

    public String getPasswordText() {
        return passwordInput.getText();
    }

    /**
     * Returns the field's live buffer: edits to it change the field, and it can be read without
     * building a String.
     */
    public Editable getPasswordTextEditable() {
        return passwordInput.getTextEditable();
    }

    public void clearPasswordText() {
        passwordInput.clearText();
    }

    /**
     * The message shows under the password field; null or an empty string hides the error line.
     */
    public void setErrorMessage(String message) {
        passwordInput.setErrorMessage(message);
    }

    public void setLoginButton(String text, View.OnClickListener listener) {
        loginButton.setText(text);
        loginButton.setOnClickListener(listener);
    }

    public void setLoginButtonEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    public void setSignUpButton(String text, View.OnClickListener listener) {
        setButton(R.id.nploginJoinBtn, text, listener);
    }

    /**
     * visibility is a View constant such as View.VISIBLE or View.GONE; GONE also frees the row's
     * space.
     */
    public void setSignUpVisibility(int visibility) {
        findViewById(R.id.signupLayout).setVisibility(visibility);
    }

    public void setSearchIdButton(String text, View.OnClickListener listener) {
        setButton(R.id.nploginSearchidBtn, text, listener);
    }

    public void setSearchPwButton(String text, View.OnClickListener listener) {
        setButton(R.id.nploginSearchpwBtn, text, listener);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.closeBtn).setOnClickListener(listener);
    }

    private void setButton(int id, String text, View.OnClickListener listener) {
        // The view is looked up as a TextView, so the id may name a Button or a plain text view;
        // the id must exist in the inflated layout.
        TextView button = findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
