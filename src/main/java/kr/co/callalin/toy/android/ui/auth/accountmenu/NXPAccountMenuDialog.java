/*
 * Hosts the account menu as a dialog whose content comes from a swappable state object.
 * newInstance picks a PlayNow or general starting state from the current session's login type and
 * stores that choice in the arguments. activityCreated and changeState put the current state's
 * view into the dialog and wire its close button. Back presses and configuration changes are
 * forwarded to the state. States read the caller's listener through getToyResultListener, and
 * dismissDialog reports a user-cancel result to that listener before closing.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.accountmenu.implement.NXPAccountMenuChangeState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.implement.NXPAccountMenuInitialState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.implement.NXPAccountMenuPlayNowState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAccountMenuDialog extends NPDialogBase {
    public static final String TAG = "NXPAccountMenuDialog";
    /**
     * Argument key for the membership integer list; the change state reads it back to build its
     * membership UI.
     */
    public static final String KEY_MEMBERSHIP = "membershipList";
    /**
     * Argument key whose value is PLAYNOW_STATE or GENERAL_STATE; activityCreated reads it on
     * re-creation, and the change state reads it to choose where back navigation returns.
     */
    public static final String KEY_INITIAL_STATE = "initialState";
    public static final String PLAYNOW_STATE = "playnow";
    public static final String GENERAL_STATE = "general";

    /**
     * Assigned only in newInstance and not put in the arguments, so a dialog rebuilt by the system
     * has null here; dismissDialog and the states check for null before calling it.
     */
    private NPListener listener;
    /**
     * Current state; changeState replaces it and inflates the new state's view each time.
     */
    private NXPAccountMenuState accountMenuState;

    @Override
    public View createView() {
        // Content is not built here; activityCreated sets the state's view on the dialog.
        return getView();
    }

    @Override
    public void activityCreated() {
        // accountMenuState is assigned in newInstance and changeState; when the system recreates
        // the dialog it is rebuilt here from the initial state stored in the arguments.
        if (accountMenuState == null) {
            Bundle args = getArguments();
            if (args != null && PLAYNOW_STATE.equals(args.getString(KEY_INITIAL_STATE))) {
                accountMenuState = new NXPAccountMenuPlayNowState();
            }
            else {
                accountMenuState = new NXPAccountMenuInitialState();
            }
        }
        getDialog().setContentView(accountMenuState.createView(this));
        // Must follow createView, because each state assigns the view it forwards this listener to
        // inside createView.
        accountMenuState.setCloseButtonClickListener(view -> onCloseButton(view));
    }

    /**
     * Called from state click handlers and from the change state's back handling; the old view is
     * replaced by the new state's freshly inflated one.
     */
    public void changeState(NXPAccountMenuState state) {
        accountMenuState = state;
        getDialog().setContentView(accountMenuState.createView(this));
        accountMenuState.setCloseButtonClickListener(view -> onCloseButton(view));
    }

    public static NXPAccountMenuDialog newInstance(Activity activity, ArrayList<Integer> membershipList, NPListener listener) {
        NXPAccountMenuDialog dialog = new NXPAccountMenuDialog();
        dialog.listener = listener;

        String initialState = GENERAL_STATE;

        // Example: a PlayNow session type yields "playnow", so the stored argument and the state
        // object are both the PlayNow variant; any other type yields "general" and the initial
        // state.
        if (NXToyLoginType.LoginTypePlayNow.value == NXToySessionManager.getInstance().getSession().getType()) {
            initialState = PLAYNOW_STATE;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putIntegerArrayList(KEY_MEMBERSHIP, membershipList);
        bundle.putString(KEY_INITIAL_STATE, initialState);
        dialog.setArguments(bundle);

        // Makes the same choice activityCreated makes from the arguments, so a fresh dialog and a
        // recreated one start in the same state.
        if (PLAYNOW_STATE.equals(initialState)) {
            dialog.accountMenuState = new NXPAccountMenuPlayNowState();
        }
        else {
            dialog.accountMenuState = new NXPAccountMenuInitialState();
        }

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The initial and PlayNow states dismiss through dismissDialog, while the change state
        // returns to the starting state.
        accountMenuState.onBackPressed(this);
    }

    private void onCloseButton(View view) {
        // Only R.id.closeBtn closes the dialog; a click from any other view passed to this
        // listener is ignored.
        if (view.getId() == R.id.closeBtn) {
            dismissDialog();
        }
    }

    public NPListener getToyResultListener() {
        return listener;
    }

    /**
     * Sends USER_CANCEL with the localized cancel text and the ShowAccountMenu tag, then
     * dismisses; reached from the close button and from back in the initial or PlayNow state.
     */
    public void dismissDialog() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXToyResult result = new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(),
                localeManager.getString(R.string.npres_cancel),
                "",
                NXToyRequestTag.ShowAccountMenu.getValue());
        if (listener != null) {
            listener.onResult(result);
        }
        dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the change and PlayNow states are notified; the initial state gets no configuration
        // callback.
        if (accountMenuState instanceof NXPAccountMenuChangeState) {
            ((NXPAccountMenuChangeState) accountMenuState).onConfigurationChanged(getActivity());
        }

        if (accountMenuState instanceof NXPAccountMenuPlayNowState) {
            ((NXPAccountMenuPlayNowState) accountMenuState).onConfigurationChanged(getActivity());
        }
    }
}
