/*
 * Wraps NUIAlertDialog in a builder that sets the message, buttons and cancel listener on one
 * dialog made up front.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.callalin.platform.ui.common.NUIAlertDialog;

/**
 * The legacy alert, built through its Builder; each button closes the alert after its listener.
 */
public class NXPAlertDialog extends NUIAlertDialog {
    public NXPAlertDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        /**
         * Made in the builder's constructor, and each setter goes straight to it, so create and
         * show both return this one instance and calling both makes no second dialog.
         */
        private final NXPAlertDialog dialog;

        public Builder(Activity activity) {
            dialog = new NXPAlertDialog(activity);
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            dialog.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            dialog.setNegativeButton(text, listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        /**
         * Returns the dialog without showing it; showing it is left to the caller.
         */
        public NXPAlertDialog create() {
            return dialog;
        }

        /**
         * Shows and returns the same dialog that create would return.
         */
        public NXPAlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
