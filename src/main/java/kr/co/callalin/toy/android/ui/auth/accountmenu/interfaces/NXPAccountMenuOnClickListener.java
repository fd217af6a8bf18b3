package kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces;

import android.view.View;

/** An account menu view's buttons: its own buttons and the close button. */
public interface NXPAccountMenuOnClickListener {
    void setOnClickListener(View.OnClickListener onClickListener);

    void setCloseButtonClickListener(View.OnClickListener onClickListener);
}
