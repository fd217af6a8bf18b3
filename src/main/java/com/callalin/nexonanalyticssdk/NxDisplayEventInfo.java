/*
 * Holds the current screen size and orientation, reloaded on each resumed activity, and collects
 * the touches passed in by the window callback. getInputEventSequeceBodies turns the collected
 * touches into one log body and empties the list, so each touch is sent once. The synchronized
 * methods share the instance's lock, so a touch added while a body is built ends up either in that
 * body or in the next one.
 */
package com.callalin.nexonanalyticssdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The screen's size and orientation, and the touches recorded on it since the last input-event log. */
public class NxDisplayEventInfo {
    /** Set by the game to collect touches. */
    public static boolean touchEventCollectionOn;

    private static final NxDisplayEventInfo INSTANCE = new NxDisplayEventInfo();
    private final List<Map<String, Object>> touches = new ArrayList<>();
    private int width;
    private int height;
    private int orientation;

    public static NxDisplayEventInfo getInstance() { return INSTANCE; }

    void loadDisplayInfo(Activity activity) {
        reloadDisplayInfo(activity.getWindowManager().getDefaultDisplay(), activity.getResources().getConfiguration());
    }

    synchronized void reloadDisplayInfo(Display display, Configuration configuration) {
        if (display == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full display size, including the system bars, rather than the
        // app's window area.
        display.getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // A null configuration leaves the orientation as ORIENTATION_UNDEFINED, which is 0.
        orientation = configuration != null ? configuration.orientation : Configuration.ORIENTATION_UNDEFINED;
    }

    public synchronized void addTouchEvent(MotionEvent event) {
        Map<String, Object> touch = new LinkedHashMap<>();
        // getActionMasked strips the pointer index. x and y are those of the first pointer, and
        // the time is in uptime milliseconds.
        touch.put("action", event.getActionMasked());
        touch.put("x", event.getX());
        touch.put("y", event.getY());
        touch.put("time", event.getEventTime());
        touches.add(touch);
    }

    /** One body with the screen and the recorded touches, which are cleared; null when none was recorded. */
    synchronized List<Map<String, Object>> getInputEventSequeceBodies() {
        if (touches.isEmpty()) {
            return null;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("screen_width", width);
        body.put("screen_height", height);
        body.put("orientation", orientation);
        // A copy goes into the body, so clearing the list below does not empty the events being
        // logged.
        body.put("events", new ArrayList<>(touches));
        touches.clear();
        List<Map<String, Object>> bodies = new ArrayList<>();
        bodies.add(body);
        return bodies;
    }
}
