/*
 * Builds a vertical pair in code, with an EditText on top and a hidden red error line below.
 * Wrapper methods set input type, hint, focus and masking, and read or clear the text. Error
 * messages toggle the line's visibility. Text listeners are added as TextWatchers that forward
 * only onTextChanged.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A text field with an error line under it. */
public class NXInputEditView extends LinearLayout {
    public interface TextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private final EditText editText;
    private final TextView errorTextView;

    public NXInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        errorTextView = new TextView(context);
        // The error line starts GONE, so it takes no room until setErrorMessage shows a message.
        errorTextView.setTextColor(Color.rgb(0xC6, 0x28, 0x28));
        errorTextView.setVisibility(View.GONE);
        // The edit text fills the width; the error line keeps default sizes beneath it.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(errorTextView);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setImeOption(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setFocus() {
        editText.requestFocus();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setListener(TextChangedListener listener) {
        // Each call adds a new TextWatcher, so earlier listeners stay. Only onTextChanged is
        // forwarded: the listener sees the changed range, not the final Editable.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Hides the text as a password. */
    public void setTransformationMethod() {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setErrorMessage(String message) {
        errorTextView.setText(message);
        // null or "" hides the line with GONE; any other text makes it visible.
        errorTextView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public Editable getTextEditable() {
        return editText.getText();
    }

    public void clearText() {
        // Clears the buffer in place, so text watchers see the change.
        editText.getText().clear();
    }

    public int getTextLength() {
        return editText.length();
    }
}
