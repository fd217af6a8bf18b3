/*
 * Shows the starting menu for a PlayNow session. Its only action switches the dialog to the change
 * state, and back dismisses with a user-cancel result.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuPlayNowView;

/**
 * The state representing the initial state of the AccountMenuDialog when a PlayNow account is logged in
 */
public class NXPAccountMenuPlayNowState implements NXPAccountMenuState {
    private NXPAccountMenuPlayNowView playNowView;

    @Override
    public View createView(final NXPAccountMenuDialog dialog) {
        Activity activity = dialog.getActivity();
        Context applicationContext = activity.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        playNowView = (NXPAccountMenuPlayNowView)inflater.inflate(R.layout.nxp_account_menu_play_now, null);
        // The back button is hidden but keeps its layout space, since this is the first screen.
        playNowView.findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);

        // Only the change-account button is handled; other taps do nothing.
        playNowView.setOnClickListener(view -> {
            if(view.getId() == R.id.account_menu_playnow_change_account) {
                dialog.changeState(new NXPAccountMenuChangeState());
            }
        });

        return playNowView;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        playNowView.setCloseButtonClickListener(listener);
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog dialog) {
        // Back reports a user cancel through dismissDialog and closes the dialog.
        dialog.dismissDialog();
    }

    public void onConfigurationChanged(Context context) {
        // Does nothing if createView has not run yet; otherwise the view adjusts itself to the new
        // configuration.
        if (playNowView != null) {
            playNowView.onConfigurationChanged(context);
        }
    }
}
