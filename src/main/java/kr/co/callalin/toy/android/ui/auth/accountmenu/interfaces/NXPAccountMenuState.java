/*
 * Each account-menu screen builds its own view from the dialog it is given, accepts the close
 * button's listener, and handles the back key with that dialog passed in.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces;

import android.view.View;

import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;

/** One screen of the account menu dialog. */
public interface NXPAccountMenuState {
    View createView(NXPAccountMenuDialog dialog);

    void setCloseButtonClickListener(View.OnClickListener listener);

    void onBackPressed(NXPAccountMenuDialog dialog);
}
