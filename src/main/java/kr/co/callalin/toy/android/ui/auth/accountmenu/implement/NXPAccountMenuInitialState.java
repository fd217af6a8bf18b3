/*
 * Shows the starting menu for non-PlayNow sessions. Link-account switches the dialog to the change
 * state, and sign-out logs out, passes that result to the caller, then closes.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuInitialView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The state representing the initial state of the AccountMenuDialog
 */
public class NXPAccountMenuInitialState implements NXPAccountMenuState {
    private NPListener listener;
    private NXPAccountMenuInitialView initialView;
    private NXPAccountMenuDialog accountMenuDialog;

    @Override
    public View createView(final NXPAccountMenuDialog dialog) {

        Activity activity     = dialog.getActivity();
        Context applicationContext = activity.getApplicationContext();
        LayoutInflater inflater    = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        accountMenuDialog = dialog;
        listener          = dialog.getToyResultListener();
        initialView       = (NXPAccountMenuInitialView)inflater.inflate(R.layout.nxp_account_menu_inital, null);

        // The back button is hidden but keeps its layout space, since this is the first screen;
        // system back dismisses through onBackPressed.
        initialView.findViewById(R.id.backBtn)
                .setVisibility(View.INVISIBLE);

        int loginType = NXToySessionManager.getInstance().getSession().getType();
        // The session's login type selects what the view displays.
        initialView.setLoginType(loginType);

        // Taps on any view other than these two buttons do nothing.
        initialView.setOnClickListener(view -> {
            int id = view.getId();

            if (id == R.id.account_menu_etc_link_account_btn) {
                dialog.changeState(new NXPAccountMenuChangeState());
            } else if (id == R.id.account_menu_sign_out_btn) {
                signOut(activity);
            }
        });

        return initialView;
    }

    /**
     * The logout result goes to the listener whatever its code, and the dialog is then dismissed;
     * no USER_CANCEL result is sent on this path, unlike with dismissDialog.
     */
    private void signOut(Activity activity) {
        NXToyAuthManager.getInstance().logout(activity, result -> {
            if (listener != null) {
                listener.onResult(result);
            }
            accountMenuDialog.dismiss();
        });
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        initialView.setCloseButtonClickListener(listener);
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog dialog) {
        // Back reports a user cancel and closes, the same as the close button.
        dialog.dismissDialog();
    }
}
