package com.callalin.platform.ui.auth.provider.arena.view;

import android.app.Activity;

/**
 * Lets an Arena user (mode 2, an S-mode user) change the password on Arena's password page: the page's close
 * answers 0, going back 90201 (cancel).
 */
public class NXPArenaChangePasswordDialog extends NXPArenaResetPasswordDialog {
    public static NXPArenaChangePasswordDialog newInstance(Activity activity, int mode, String email) {
        return withArguments(new NXPArenaChangePasswordDialog(), activity, mode, email);
    }
}
