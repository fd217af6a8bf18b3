/*
 * Exercises the methods Unity calls on the game activity by building it under Robolectric and
 * reading results back through shadows and the static UnityPlayer.messages list. Before each test,
 * start clears that list and builds a fresh activity, so assertions see only what this activity
 * sent, then idles the main looper so start-up work posted there has run. The tests cover intents,
 * window events, files, memory, storage, permissions, dialogs, notifications, input devices, audio
 * focus and network queries. callback builds a PluginCallback that records answers as booleans for
 * both the popup and the keyboard tests.
 */
package com.callalin.maplem.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.InputDevice;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;

/** The Unity bridge of the game activity: Unity calls its public methods by name. */
@RunWith(RobolectricTestRunner.class)
public class MapleUnityActivityTest {
    /**
     * The activity under test, rebuilt in start before every test.
     */
    private MapleUnityActivity activity;

    @Before
    public void start() {
        // The message list is static, so without clearing it, entries from an earlier test could
        // satisfy the contains checks.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(MapleUnityActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLaunchIntentAndEachNewIntentGoToTheDeepLinkHandling() {
        // the event keys are not ready here (no server), so they keep the latest link for later
        assertSame(activity.getIntent(), kr.co.callalin.npaccount.eventkeys.NXPEventKeys.deeplinkIntent);
        // A second activity receives a new intent after setup; the handler keeps the most recent
        // intent, so the field now holds this link rather than the first activity's launch intent.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("maplem://event/1"));
        Robolectric.buildActivity(MapleUnityActivity.class).setup().newIntent(link);
        assertSame(link, kr.co.callalin.npaccount.eventkeys.NXPEventKeys.deeplinkIntent);
    }

    @Test
    public void startAndWindowChangesAreSentToUnity() {
        // The first message sent at start is the device info string, compared verbatim, so it
        // depends on the emulated environment.
        assertEquals("Main.GetDeviceInfo robolectric/15/-", UnityPlayer.messages.get(0));
        assertTrue(UnityPlayer.messages.contains("Main.ConfigurationChanged WH|" + activity.getWindow().getDecorView().getWidth()
                + "|" + activity.getWindow().getDecorView().getHeight()));
        // Only contains checks follow, so the order of messages is not asserted: a configuration
        // change sends ConfigurationChanged with an empty payload, and multi-window mode true is
        // sent as 1.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onMultiWindowModeChanged(true, activity.getResources().getConfiguration());
        assertTrue(UnityPlayer.messages.contains("Main.ConfigurationChanged "));
        assertTrue(UnityPlayer.messages.contains("Main.MultiWindowModeChanged 1"));
        activity.onWindowFocusChanged(false);
        // Losing focus clears the flag that HasFocus reports; the notification test relies on this
        // to decide whether anything is posted.
        assertFalse(activity.HasFocus());
    }

    @Test
    public void pathsAndFileSizes() throws Exception {
        assertEquals(activity.getPackageCodePath(), activity.GetPath());
        assertEquals(activity.getFilesDir().getPath(), activity.GetFilePath());
        // GetFilePath returns the internal files directory until external storage reports mounted,
        // then switches to the external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalFilesDir(null).getPath(), activity.GetFilePath());
        File file = new File(activity.GetFilePath(), "f.bin");
        // -1 marks a missing file; after three zero bytes are written, the size reads 3.
        assertEquals(-1, activity.GetFileSize(file.getPath()));
        Files.write(file.toPath(), new byte[3]);
        assertEquals(3, activity.GetFileSize(file.getPath()));
    }

    @Test
    public void deviceMemoryStorageAndDisplayInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3 GiB total and 1 GiB available; GetMemInfo reports these as 1024 and 3072, so the first
        // two of its nine space-separated fields are available then total, in MiB.
        info.totalMem = 3L << 30;
        info.availMem = 1L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        String[] mem = activity.GetMemInfo().split(" ");
        assertEquals(9, mem.length);
        assertEquals("1024", mem[0]);
        assertEquals("3072", mem[1]);
        // Unlike GetMemInfo, GetTotalMemorySize returns bytes, unconverted.
        assertEquals(3L << 30, activity.GetTotalMemorySize());

        // Registers 100 total, 20 free and 40 available blocks; the expected values show that
        // GetFreeDataSpace uses available blocks rather than free ones, each multiplied by the
        // 4096-byte block size the shadow reports.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 40);
        assertEquals(40L * 4096, activity.GetFreeDataSpace());
        assertEquals(100L * 4096, activity.GetTotalDataSpace());

        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.GetDisplayWidth());
        // In this environment the view height equals the display height and the safe-area string
        // is empty.
        assertEquals(activity.GetDisplayHeight(), activity.GetViewHeight());
        assertEquals("", activity.GetSafeArea());
        assertEquals(35, activity.GetCurrentDeviceSDKAPILevel());
    }

    @Test
    public void permissionRequestWithReasonTellsUnityWhenAnswered() {
        // CanShowRequestMicPermission is true before the first request and false after one has
        // been made.
        assertTrue(activity.CanShowRequestMicPermission());
        // Passing a reason shows an explanatory dialog alongside the system request, which goes
        // out with request code 101.
        activity.RequestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, "For voice chat");
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reason.isShowing());
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.CanShowRequestMicPermission());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is applied to the shadow first so that PermissiongGranted sees it; answering
        // request 101 then dismisses the reason dialog and logs to Unity.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(reason.isShowing());
        assertTrue(UnityPlayer.messages.contains("Main.LogFromNative AndroidPermissionHasBeenRequested"));
        assertTrue(activity.PermissiongGranted(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void resultsAndPermissionAnswersReachTheSdkThroughNPAccount() {
        List<String> got = new ArrayList<>();
        // -1 equals Activity.RESULT_OK. Two results for request 7 yield only one entry, so the
        // registered callback is consumed by the first delivery.
        NPActivityResultManager.getInstance().registerActivityResultCallback(7, (request, result, data) -> got.add("result " + request + " " + result));
        activity.onActivityResult(7, -1, null);
        activity.onActivityResult(7, -1, null);

        NXPRequestPermissionInfo info = new NXPRequestPermissionInfo.Builder().setTitle("Camera")
                .addPermission(Manifest.permission.CAMERA, 0, "to take a photo").build();
        // The permission manager issues its request with code 10004, and the activity routes the
        // denied answer back to it, so isGrantsAllPermission reports false.
        NXRuntimePermissionManager.getInstance().requestPermissionsInternal(activity, info, 10004,
                (request, permissions, results) -> got.add("granted " + NXRuntimePermissionManager.isGrantsAllPermission(results)));
        assertEquals(10004, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(10004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The exact list checks both the order of the answers and that only one activity result
        // was recorded.
        assertEquals(List.of("result 7 -1", "granted false"), got);
    }

    @Test
    public void settingsAgreementClipboardAndToast() {
        // ShowSettings opens the app-details screen for the given package as a package: URI.
        activity.ShowSettings("com.callalin.maplem");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.callalin.maplem", settings.getDataString());

        assertFalse(activity.HasAgreementAccepted());
        // The agreement flag starts false and reads back true once it is set.
        activity.SetTencentAgreementAccept(true);
        assertTrue(activity.HasAgreementAccepted());

        activity.SetClipboardText("coupon-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("coupon-123", clipboard.getPrimaryClip().getItemAt(0).getText());
        activity.ShowToast("saved");
        // Idling the main looper before reading lets a toast shown through it appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // The region code selects the page whose URL is started as the data of the next activity.
        activity.ShowFacebook("THA");
        assertEquals("http://www.facebook.com/ExampleGamePageTH/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void audioFocusIsRequestedAndAbandoned() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // true requests transient focus; false abandons the earlier request.
        activity.SetAudioFocus(true);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        activity.SetAudioFocus(false);
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void inputDevicesAndTheirObservers() {
        InputManager input = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
        assertFalse(activity.IsAnyGamepadDeviceConnected());
        List<Boolean> keyboard = new ArrayList<>();
        activity.AddObserverPhysicalKeyboard(callback(keyboard));
        // Reflection pulls the listener out of InputManager's private global listener list so that
        // device events can be delivered directly; get(0) is the one registered just above.
        InputManager.InputDeviceListener listener = ReflectionHelpers.getField(
                ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(input, "mGlobal"), "mInputDeviceListeners")).get(0), "mListener");

        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(5).setName("USB Keyboard").setExternal(true)
                .setSources(InputDevice.SOURCE_KEYBOARD).setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC).build());
        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(6).setName("Pad").setExternal(true)
                .setSources(InputDevice.SOURCE_GAMEPAD).build());
        // Adding an external device with a gamepad source is enough for the gamepad check to turn
        // true.
        assertTrue(activity.IsAnyGamepadDeviceConnected());
        // Adding then removing the alphabetic keyboard reports true then false to the observer,
        // and the add also logs the device's name, sources and keyboard type to Unity.
        listener.onInputDeviceAdded(5);
        listener.onInputDeviceRemoved(5);
        assertEquals(List.of(true, false), keyboard);
        assertTrue(UnityPlayer.messages.contains("Main.LogFromNative LastConnectedPhysicalKeyboard: USB Keyboard(name)/"
                + InputDevice.SOURCE_KEYBOARD + "(sources)/" + InputDevice.KEYBOARD_TYPE_ALPHABETIC + "(keyboardType)"));
    }

    /**
     * The default and OK answers record true and cancel records false, so one list captures both
     * popup buttons and observer events.
     */
    static PluginCallback callback(List<Boolean> results) {
        return new PluginCallback() {
            public void OnDefaultCallback(boolean result) { results.add(result); }
            public void OnOkButtonTouched() { results.add(true); }
            public void OnCancelButtonTouched() { results.add(false); }
        };
    }

    @Test
    public void alertPopupButtonsAnswerUnity() {
        List<Boolean> touched = new ArrayList<>();
        activity.ShowAlertPopup("Update", "A new version is out", "OK", "Later", true, callback(touched));
        // Cancel on the first popup records false; OK on the second records true, giving the order
        // asserted below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        activity.ShowAlertPopup("Update", "A new version is out", "OK", "Later", false, callback(touched));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, true), touched);
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void notificationsWithProgressOnlyWhileUnfocused() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the window is focused, SendNotification posts nothing; once focus is lost, the
        // progress notification is posted.
        activity.onWindowFocusChanged(true);
        activity.SendNotification(1, "Download", "done");
        assertEquals(0, shadowOf(manager).size());

        activity.onWindowFocusChanged(false);
        // With 4 MiB and 1 MiB, {0} shows 1 MB and {1} shows 4 MB, so the later number is the
        // current amount. The text before the bracket becomes the title, the bracketed part the
        // body, and the first number the progress max.
        activity.SetProgress(2, "{0:N0} / {1:N0} [Downloading]", 4L << 20, 1L << 20);
        android.app.Notification progress = shadowOf(manager).getNotification(2);
        assertEquals("1 MB / 4 MB ", progress.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("[Downloading]", progress.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(4L << 20, progress.extras.getInt(android.app.Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void networkAndDnsInfo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getByName("10.0.0.53"));
        link.addDnsServer(InetAddress.getByName("10.0.0.54"));
        // The DNS servers of the active network are joined with '|' in the order they were added.
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
        assertEquals("10.0.0.53|10.0.0.54", activity.GetDNSAddresses());

        // A connected Wi-Fi network info makes WifiConnected set the public isWifiConnected field.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.WifiConnected();
        assertTrue(activity.isWifiConnected);

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        shadowOf(telephony).setImei("490154203237518");
        // The operator name and IMEI are returned as the telephony manager reports them.
        assertEquals("Carrier", activity.GetNetworkOperatorName());
        assertEquals("490154203237518", activity.GetIMEI());
    }
}
