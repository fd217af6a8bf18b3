/*
 * A constraint layout that pairs an inflated text field with a clear button. Once inflation
 * finishes it looks up both children and watches the text. It hides the clear button whenever the
 * text is empty, shows it otherwise, and forwards every change to an optional listener.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.view.listener.NUITextViewChangeListener;

public class NUICommonInputTextView extends ConstraintLayout {
    public NUICommonInputTextView(Context context) {
        super(context);
    }

    public NUICommonInputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NUICommonInputTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private EditText editText;
    private ImageButton clearButton;
    /**
     * Read on every text change rather than captured, so it can be set, replaced or cleared at any
     * time, before or after inflation.
     */
    private NUITextViewChangeListener textViewChangeListener;

    public void setTextViewChangeListener(NUITextViewChangeListener nuiTextViewChangedListener) {
        this.textViewChangeListener = nuiTextViewChangedListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the children are not looked up and no listeners are
        // attached, so editText and clearButton stay null there.
        if (isInEditMode())
            return;

        // Both children must exist in the inflated layout under these ids, or the listener setup
        // below fails on a null view.
        editText = findViewById(R.id.inputEditText);
        clearButton = findViewById(R.id.clearBtn);

        clearButton.setOnClickListener(v -> {
            // Setting empty text also fires afterTextChanged, so the listener is notified with an
            // empty text and the button is hidden a second time.
            editText.setText("");
            clearButton.setVisibility(View.GONE);
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The listener runs before the button visibility is updated, on every change
                // including the one made by the clear button.
                if (textViewChangeListener != null)
                    textViewChangeListener.onTextViewChanged(editable);

                // Typing "a" into an empty field shows the button, and deleting that character
                // hides it again.
                if (editable.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

            }
        });
    }
}
