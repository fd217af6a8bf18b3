/*
 * Shows and hides one shared loading dialog. Both calls post their work to the UI thread, and the
 * static field keeps repeated shows from stacking dialogs until dismiss clears it.
 */
package com.callalin.platform.store.internal;

import android.app.Activity;

import com.callalin.core_ktx.core.utils.NXPActivityUtil;

import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

/** The store's one progress indicator over the paying activity. */
public class LoadingProgressBar {
    /**
     * Read and written only inside the posted UI-thread lambdas.
     */
    private static NPLoadingDialog dialog;

    public static void show(Activity activity) {
        // A null activity shows nothing and posts nothing.
        if (activity == null) {
            return;
        }
        NXPActivityUtil.runOnUiThread(() -> {
            if (dialog == null) {
                dialog = new NPLoadingDialog(activity);
                dialog.show();
            }
        });
    }

    public static void dismiss() {
        NXPActivityUtil.runOnUiThread(() -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        });
    }
}
