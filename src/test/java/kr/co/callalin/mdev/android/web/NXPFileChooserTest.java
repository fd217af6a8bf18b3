/*
 * Checks NXPFileChooser.show against Robolectric's shadows. With CAMERA granted, it starts a
 * system chooser for a result and hands the callback the picked URI string, or null on cancel.
 * With the permission denied, it reports null and never opens a chooser. The callback fires only
 * after NPActivityResultManager or NXRuntimePermissionManager is fed the matching answer, so each
 * test starts the flow and then replays that answer by hand.
 */
package kr.co.callalin.mdev.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;

@RunWith(RobolectricTestRunner.class)
public class NXPFileChooserTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects callback values in call order, so index 0 belongs to the first show call and index
     * 1 to the second.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void grantedChooserReportsThePickedFileOrNullOnCancel() {
        // Granting CAMERA up front lets show skip the permission request and start the chooser
        // straight away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        NXPFileChooser.show(activity, "attach", "image/*", results::add);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the real picking intent in EXTRA_INTENT, and that intent carries the
        // MIME filter passed to show.
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        NPActivityResultManager.getInstance().onActivityResult(chooser.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/1")));

        NXPFileChooser.show(activity, "attach", null, results::add);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data intent makes the second call report null.
        NPActivityResultManager.getInstance().onActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);

        assertEquals("content://files/1", results.get(0));
        assertNull(results.get(1));
    }

    @Test
    public void deniedPermissionReportsNullWithoutChooser() {
        NXPFileChooser.show(activity, "attach", "*/*", results::add);
        // Answers the pending request with -1, which is PackageManager.PERMISSION_DENIED; the call
        // returns true because the manager owns request code 10004.
        assertTrue(NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(10004,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1}));

        // Moves the main looper clock forward 2.6 s so that delayed toast and callback work runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(activity.getString(com.callalin.npaccount.R.string.npres_runtime_permission_short_message_after_deny),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, results.size());
        assertNull(results.get(0));
        // The only started activity carries the permission request code and nothing follows it, so
        // no chooser was launched.
        assertEquals(10004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
