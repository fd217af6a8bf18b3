/*
 * Tests dialogs shown through NPDialogActivityManager in their own NPDialogActivity, the buttons
 * of NXPPlayNowCodeAlertDialog, and back-stack navigation in NUINavigationDialogBase. The
 * manager's showDialog only records an intent on the host, so startHost builds the
 * NPDialogActivity from that intent and idles the looper to show the dialog. closeDialog(tag)
 * returns whether a dialog with that tag was closed and finishes its activity. Button callbacks
 * append to events, and StepsDialog records close sources, so both are checked as ordered lists.
 */
package kr.co.callalin.toy.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIFragment;
import com.callalin.platform.ui.base.NUINavigationDialogBase;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.dialog.NXPPlayNowCodeAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NPDialogActivityTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callback names in firing order; the assertions compare it with whole lists.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Both buttons record into events, so each test can tell which button's callback ran.
     */
    private NXPPlayNowCodeAlertDialog playNowDialog() {
        NXPPlayNowCodeAlertDialog dialog = NXPPlayNowCodeAlertDialog.newInstance(host);
        dialog.setPositiveButton("Yes", () -> events.add("positive"));
        dialog.setNegativeButton("No", () -> events.add("negative"));
        dialog.setLine1Text("line 1");
        return dialog;
    }

    private NPDialogActivity startHost(NPDialogBase dialog, String tag) {
        NPDialogActivityManager.getInstance().showDialog(host, dialog, tag);
        // Robolectric records the started intent without launching it; its component must be
        // NPDialogActivity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NPDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the same intent, which is how it finds the dialog given to
        // showDialog.
        NPDialogActivity activity = Robolectric.buildActivity(NPDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogShownInItsOwnActivityIsClosedByTag() {
        NXPPlayNowCodeAlertDialog dialog = playNowDialog();
        NPDialogActivity activity = startHost(dialog, "playNow");

        assertTrue(dialog.getDialog().isShowing());
        assertEquals(dialog, activity.getFragmentManager().findFragmentByTag("playNow"));
        // A tag that was never shown returns false; the shown tag returns true once and finishes
        // the activity, and a second close returns false.
        assertFalse(NPDialogActivityManager.getInstance().closeDialog("other"));
        assertTrue(NPDialogActivityManager.getInstance().closeDialog("playNow"));
        assertTrue(activity.isFinishing());
        assertFalse(NPDialogActivityManager.getInstance().closeDialog("playNow"));
    }

    @Test
    public void dialogClosedBeforeItsActivityIsCreatedFinishesTheActivity() {
        NPDialogActivityManager.getInstance().showDialog(host, playNowDialog(), "early");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Closing works before the activity exists: the close returns true, and the activity built
        // afterwards is already finishing.
        assertTrue(NPDialogActivityManager.getInstance().closeDialog("early"));
        assertTrue(Robolectric.buildActivity(NPDialogActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void dialogWithoutATagIsShownOnceAcrossARestart() {
        NXPPlayNowCodeAlertDialog dialog = playNowDialog();
        NPDialogActivityManager.getInstance().showDialog(host, dialog, null);
        ActivityController<NPDialogActivity> activity =
                Robolectric.buildActivity(NPDialogActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // After pause, stop, restart and resume with a null tag, the same dialog instance is still
        // showing.
        activity.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void playNowCodeAlertButtonsRunTheirCallbacksAndBackCountsAsNegative() {
        NXPPlayNowCodeAlertDialog dialog = playNowDialog();
        NPDialogActivity activity = startHost(dialog, "playNowButtons");
        View root = dialog.getView();
        assertEquals("line 1", ((android.widget.TextView) root.findViewById(R.id.play_now_code_line1)).getText().toString());

        // "show code" shows the signed-in PlayNow account's code over the alert
        NXToySessionManager.getInstance().onUpdateSession(new Gson().fromJson(
                "{\"type\":17,\"userId\":\"700\",\"npaCode\":\"PN-7788\"}", NXToySession.class));
        click(root, R.id.play_now_code_show_btn);
        NXToySessionManager.getInstance().onUpdateUser(null);
        assertEquals("PN-7788", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Showing the code fires neither button callback.
        assertTrue(events.isEmpty());

        click(root, R.id.play_now_code_positive_btn);
        assertEquals(List.of("positive"), events);
        // the dismissed dialog finishes its host activity
        assertNull(dialog.getDialog());
        assertTrue(activity.isFinishing());

        dialog = playNowDialog();
        // Here the dialog is shown straight on the host, without NPDialogActivity.
        dialog.showDialog(host, "negative");
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog.getView(), R.id.play_now_code_negative_btn);

        dialog = playNowDialog();
        dialog.showDialog(host, "back");
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the dialog runs the negative callback and removes the fragment, as the final two
        // asserts check.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("positive", "negative", "negative"), events);
        assertNull(host.getFragmentManager().findFragmentByTag("back"));
    }

    /**
     * Minimal navigation dialog: a plain NUIFragment as root, with each close source's name
     * recorded in closes.
     */
    public static class StepsDialog extends NUINavigationDialogBase {
        final List<String> closes = new ArrayList<>();

        @Override
        public NUIFragment onCreateRootFragment(Bundle bundle) {
            return new NUIFragment();
        }

        @Override
        public void willCloseDialog(CloseEventSource source, Fragment fragment) {
            closes.add(source.name());
        }
    }

    @Test
    public void navigationDialogNavigatesBackAndCloses() {
        StepsDialog dialog = new StepsDialog();
        dialog.showDialog(host, "steps");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        View back = root.findViewById(R.id.backBtn);
        NUIFragment rootFragment = (NUIFragment) dialog.getChildFragmentManager().findFragmentById(R.id.fragmentContainerView);
        assertNotNull(rootFragment);
        // The root fragment sits in fragmentContainerView and gets the dialog as its navigation
        // controller.
        assertEquals(dialog, rootFragment.getNavigationController());
        // The back button is INVISIBLE at the root and becomes VISIBLE once navigate(..., true)
        // has pushed a back-stack entry.
        assertEquals(View.INVISIBLE, back.getVisibility());

        dialog.navigate(new NUIFragment(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(1, dialog.getChildFragmentManager().getBackStackEntryCount());

        // Clicking back pops the entry without closing the dialog, so closes stays empty.
        click(root, R.id.backBtn);
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(0, dialog.getChildFragmentManager().getBackStackEntryCount());
        assertTrue(dialog.closes.isEmpty());

        // back is ignored while progress shows; with the stack empty it closes the dialog
        dialog.showProgress();
        // Back is ignored while progress shows; after hideProgress, an empty stack makes back
        // close the dialog as DeviceBackButton and remove its fragment.
        dialog.onBackPressed();
        assertTrue(dialog.closes.isEmpty());
        dialog.hideProgress();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("DeviceBackButton"), dialog.closes);
        assertNull(host.getFragmentManager().findFragmentByTag("steps"));

        StepsDialog closing = new StepsDialog();
        closing.showDialog(host, "closing");
        shadowOf(Looper.getMainLooper()).idle();
        // The close button reports CloseButton and releases the dialog.
        click(closing.getView(), R.id.closeBtn);
        assertEquals(List.of("CloseButton"), closing.closes);
        assertNull(closing.getDialog());
    }
}
