/*
 * Drives AndroidKeyboard through MapleUnityActivity the way the game calls it: open with text,
 * read it back, close with Done, then open again, set the text and lose the dialog by pausing the
 * activity. The test idles the main looper after open and setText before it looks at the dialog,
 * and reads state only through the static AndroidKeyboard getters.
 */
package com.callalin.maplem.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The soft keyboard Unity opens and polls. */
@RunWith(RobolectricTestRunner.class)
public class AndroidKeyboardTest {
    @Test
    public void typingThenDoneOrClosingWithoutDone() {
        ActivityController<MapleUnityActivity> activity = Robolectric.buildActivity(MapleUnityActivity.class).setup();
        AndroidKeyboard.open("Maple", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AndroidKeyboard.isVisible());
        KBDialog dialog = (KBDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.v;
        assertEquals("Maple", input.getText().toString());

        input.setText("Leaf");
        assertEquals("Leaf", AndroidKeyboard.getText());
        assertFalse(AndroidKeyboard.isDone());
        // Done closes the keyboard with isDone true and isCanceled false, and the height reads -1
        // once it is closed.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AndroidKeyboard.isDone());
        assertFalse(AndroidKeyboard.isCanceled());
        assertFalse(AndroidKeyboard.isVisible());
        assertEquals(-1, AndroidKeyboard.getKeybordSizeHeight());

        AndroidKeyboard.open("", false);
        shadowOf(Looper.getMainLooper()).idle();
        AndroidKeyboard.setText("Story");
        shadowOf(Looper.getMainLooper()).idle();
        input = ((KBDialog) ShadowDialog.getLatestDialog()).v;
        assertEquals("Story", input.getText().toString());
        // Pausing the activity closes the dialog without Done, which reads as canceled.
        activity.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AndroidKeyboard.isVisible());
        assertTrue(AndroidKeyboard.isCanceled());
        assertFalse(AndroidKeyboard.isDone());
    }
}
