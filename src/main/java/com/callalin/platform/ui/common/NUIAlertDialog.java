package com.callalin.platform.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * The SDK's alert: a message with buttons. A button's listener gets the button's view; the dialog
 * closes after it.
 */
public class NUIAlertDialog extends AlertDialog {
    public NUIAlertDialog(Activity activity) {
        super(activity);
    }

    /**
     * cancelOnTouchOutside: a touch outside the alert cancels it, as the back key does.
     */
    public NUIAlertDialog(Activity activity, boolean cancelOnTouchOutside) {
        super(activity);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    /**
     * A styled message.
     */
    public void setSpannable(CharSequence message) {
        setMessage(message);
    }

    private void setButton(int which, String text, View.OnClickListener listener) {
        setButton(which, text, (dialog, button) -> {
            if (listener != null) {
                listener.onClick(getButton(button));
            }
        });
    }
}
