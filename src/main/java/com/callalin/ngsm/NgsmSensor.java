/*
 * Reads one sample from the device's default sensor of a given type. requestSensorValues registers
 * a listener that copies the first event's values and wakes any waiter. getSensorValues waits up
 * to one second for that copy, unregisters the listener and returns whatever arrived, or null.
 * Calls must come in that order, because getSensorValues only waits and never registers.
 */
package com.callalin.ngsm;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class NgsmSensor {

    /**
     * Guards the handoff of sensorValues from the thread delivering sensor events to the caller
     * waiting in getSensorValues.
     */
    private final Object lockObject = new Object();
    private final SensorManager sensorManager;
    private final Sensor sensor;

    private SensorEventListener sensorEventListener;
    private float[] sensorValues;

    /**
     * True from registration until the first event arrives, so a repeated request does not
     * register a second listener.
     */
    private boolean isMonitoring;

    public NgsmSensor(Context context, int sensorType) {
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = this.sensorManager.getDefaultSensor(sensorType);

        isMonitoring = false;
    }

    public void requestSensorValues() {

        // When the device has no sensor of this type, nothing is registered and getSensorValues
        // returns null.
        if (this.sensor == null) {
            return;
        }

        if (isMonitoring == false) {
            isMonitoring = true;
            sensorValues = null;

            sensorEventListener = new SensorEventListener() {
                public void onSensorChanged(SensorEvent event) {
                    synchronized (lockObject) {
                        // Copied because the framework may reuse the event object and its array
                        // after this method returns.
                        sensorValues = event.values.clone();
                        isMonitoring = false;
                        // Any further events that arrive before unregistration overwrite the
                        // stored values.
                        lockObject.notify();
                    }
                }

                public void onAccuracyChanged(Sensor sensor, int i) {

                }
            };

            try {
                sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public float[] getSensorValues() {

        if (sensor == null) {
            return sensorValues;
        }

        // 첫 센서 값이 들어올 때까지 최대 1초 대기
        synchronized (lockObject) {
            try {
                // Returns on notify or after 1000 ms. If the event arrives before the wait starts,
                // the notify is missed and the full second passes, but the values are already
                // stored and are returned.
                lockObject.wait(1000);
            } catch (InterruptedException iex) {
                // interrupt
                Thread.currentThread().interrupt();
            } finally {
                try {
                    // Runs in finally so the listener is removed after a reading, a timeout or an
                    // interrupt alike.
                    sensorManager.unregisterListener(sensorEventListener, sensor);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        return sensorValues;
    }
}
