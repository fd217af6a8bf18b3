/*
 * Shows a bottom-aligned, transparent dialog holding one edit field and the soft keyboard, and
 * feeds every text change to a KBInputListener. The Done action or the Back key calls
 * onTextCompleted, which marks completion, may close the dialog and passes the result on. Closing
 * in any other way reports (false, true) from dismiss instead. The text watcher is detached in
 * onStop.
 */
package com.callalin.maplem.module;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class KBDialog extends Dialog {
    public final KBView v;

    private final KBInputListener listener;
    private boolean textCompleted = false;
    private boolean doneClose = false;

    public KBDialog(Context context, KBInputListener listener, Point point, String text, boolean doneClose) {
        super(context);

        // requestFeature must run before setContentView below, or Android throws. The window stays
        // at the bottom with no dimming, so the screen behind stays visible.
        super.getWindow().setGravity(Gravity.BOTTOM);
        super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        super.getWindow().setBackgroundDrawable(colorDrawable);

        this.listener = listener;
        this.setCanceledOnTouchOutside(true);

        v = new KBView(context);
        v.addTextChangedListener(listener);

        super.setContentView(v);

        v.setFocusableInTouchMode(true);
        v.setFocusable(true);
        // With willNotDraw set and the cursor hidden, the field itself draws nothing.
        v.setWillNotDraw(true);
        v.setCursorVisible(false);

        v.setBackgroundColor(Color.WHITE);
        v.setTextColor(Color.rgb(0, 0, 0));

        v.setText(text);
        v.SetOption();

        this.doneClose = doneClose;

        super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void show() {
        // Forces the keyboard open once the window exists, then focuses the field so key input
        // reaches it.
        super.show();
        InputMethodManager mgr = (InputMethodManager) super.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        v.requestFocus();
    }

    @Override
    public void dismiss() {
        InputMethodManager mgr = (InputMethodManager) super.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Skipped when onTextCompleted already reported, since that method calls dismiss itself.
        if (!textCompleted) {
            listener.onTextCompleted(false, true);
        }
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        v.removeTextChangedListener(listener);
    }

    public void setText(String text) {
        v.setText(text);
        v.setSelection(text.length());
    }

    private class KBView extends AppCompatEditText implements TextView.OnEditorActionListener {
        public KBView(Context context) {
            super(context);
            this.setOnEditorActionListener(this);
        }

        public void SetOption() {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        }

        /**
         * Back is caught before the keyboard consumes it, so the press ends input and closes the
         * dialog.
         */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onTextCompleted(true, true, keyCode);
                return true;
            }
            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A null event comes from the keyboard's action button; for hardware keys only the
            // key-up counts, so one press reports once.
            if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                onTextCompleted(true, false, actionId);
            }
            return true;
        }
    }

    /**
     * textCompleted is set before dismiss so that dismiss skips its own cancellation call. Done
     * closes the dialog only when doneClose is set, while Back always closes it.
     */
    private void onTextCompleted(boolean result, boolean showExecuteMessage, int actionId) {
        textCompleted = true;
        if (doneClose) {
            dismiss();
        } else if (actionId == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        listener.onTextCompleted(result, showExecuteMessage);
    }
};
