/*
 * Drives the process-wide security module through one ordered sequence in a single test: run
 * before init, init, runs with good and bad rule files, tokens, the lifecycle of a secure-value
 * handle, the touch-speed check on the window callback, and a sensor read. Every call goes through
 * the singleton from Ngsm.getInst(), and each step relies on the state the one before it left. The
 * init flag is reset by reflection first, so the sequence starts uninitialized even if another
 * test class ran earlier.
 */
package com.callalin.ngsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.callalin.maplem.module.MapleUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The security module as the game starts it: init, run, tokens, secure values, touch watch and sensors. */
@RunWith(RobolectricTestRunner.class)
public class NgsmTest {
    @Test
    public void initRunTokensSecureValuesTouchesAndSensors() throws Exception {
        MapleUnityActivity activity = Robolectric.buildActivity(MapleUnityActivity.class).setup().get();
        Ngsm ngsm = Ngsm.getInst();
        // the module is one per process: an earlier test class (enterToy's NGSM step) may have started it
        org.robolectric.util.ReflectionHelpers.setField(ngsm, "m_bInitComplete", false);
        // The activity reports the module's version string, which must equal "1.0.0-standin".
        assertEquals("1.0.0-standin", activity.GetNGSMVersion());

        List<Integer> codes = new ArrayList<>();
        File rules = new File(activity.getFilesDir(), "rules.nxf");
        File cert = new File(activity.getFilesDir(), "cert.bin");
        // Both files are created empty; createNewFile returns false if a file already exists,
        // which would fail this step.
        assertTrue(rules.createNewFile() && cert.createNewFile());
        // Each callback appends its code, so the list below follows the call order. A run before
        // any init gives 2, init with 0 gives 1, and init with 1 gives 0. A run on the two
        // existing files then gives 0, while a missing or empty rules path gives 1.
        ngsm.ngsmRun(rules.getPath(), cert.getPath(), r -> codes.add(r.code));
        ngsm.ngsmInit(activity, 0, r -> codes.add(r.code));
        ngsm.ngsmInit(activity, 1, r -> codes.add(r.code));
        ngsm.ngsmRun(rules.getPath(), cert.getPath(), r -> codes.add(r.code));
        ngsm.ngsmRun(rules.getPath() + ".missing", cert.getPath(), r -> codes.add(r.code));
        ngsm.ngsmRun("", cert.getPath(), r -> codes.add(r.code));
        assertEquals(List.of(2, 1, 0, 0, 1, 1), codes);

        // Tokens are expected to be deterministic: the same pair gives the same token, and a
        // different second argument gives a different one.
        assertEquals(ngsm.GetNgsmToken("cif", "ncc"), ngsm.GetNgsmToken("cif", "ncc"));
        assertNotEquals(ngsm.GetNgsmToken("cif", "ncc"), ngsm.GetNgsmToken("cif", "ncd"));

        long key = ngsm.ngsmNativeCreateSecuData(7);
        // The three calls must all return true. The value then works out as 5 + 3 - 1 = 7, which
        // replaces the 7 the handle was created with.
        assertTrue(ngsm.ngsmNativeSetSecuData(key, 5) && ngsm.ngsmNativeAddSecuData(key, 3) && ngsm.ngsmNativeSubSecuData(key, 1));
        assertEquals(7, ngsm.ngsmNativeGetSecuData(key));
        ngsm.ngsmNativeSetSecuDataDouble(key, 1.5);
        ngsm.ngsmNativeAddSecuDataFloat(key, 2.5f);
        // The double stays 1.5 after the float add, and the float reads 2.5 after adding 2.5, so
        // the double and float values are kept apart from each other and from the int.
        assertEquals(1.5, ngsm.ngsmNativeGetSecuDataDouble(key), 0);
        assertEquals(2.5f, ngsm.ngsmNativeGetSecuDataFloat(key), 0);
        ngsm.ngsmNativeReleaseSecuData(key);
        // After release the handle is dead: add returns false and get returns 0.
        assertFalse(ngsm.ngsmNativeAddSecuData(key, 1));
        assertEquals(0, ngsm.ngsmNativeGetSecuData(key));

        // The module has wrapped the activity's window callback, so touches dispatched through it
        // reach the speed check.
        assertTrue(activity.getWindow().getCallback() instanceof Ngsm.NgsmWindowCallback);
        android.view.Window.Callback window = activity.getWindow().getCallback();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves at t = 10, 20, 30 and 40 ms to x = 20, 30, 40 and 50, which is 1 px per ms, and
        // this is expected to pass without a dialog.
        for (int t = 10; t <= 40; t += 10) window.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 10 + t, 10, 0));
        // Idling the main looper runs anything the check posted, so the dialog assertion sees its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Moves at t = 42 to 48 ms to x = 4200 to 4800. The first one jumps from 50 to 4200 in 2
        // ms, and each later one moves 200 px per 2 ms, which must raise the "Abnormal touch
        // speed" alert.
        for (int t = 42; t <= 48; t += 2) window.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 100 * t, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("Abnormal touch speed", message.getText().toString());

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // getSensorValues is expected to block for a reading on the test thread. This thread waits
        // until a listener is registered, then delivers one accelerometer event. It is a daemon
        // thread, so it cannot keep the JVM alive if no listener appears.
        Thread sensorEvent = new Thread(() -> {
            while (shadowOf(sensors).getListeners().isEmpty()) Thread.yield();
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        });
        sensorEvent.setDaemon(true);
        sensorEvent.start();
        assertArrayEquals(new float[]{0, 9.8f, 0}, ngsm.getSensorValues(Sensor.TYPE_ACCELEROMETER), 0);
    }
}
