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

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, (dialog, which) -> {
            if (listener != null) {
                listener.onClick(getButton(which));
            }
        });
    }
}
