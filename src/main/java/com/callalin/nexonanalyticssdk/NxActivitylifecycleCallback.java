/*
 * Activity lifecycle callbacks for the app. On resume they reload the screen size and orientation
 * and put a touch-recording callback on the window; on pause they queue the user-event log. The
 * other lifecycle steps do nothing.
 */
package com.callalin.nexonanalyticssdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

import com.callalin.datasdk.feature.inputevent.callback.NXDWindowCallback;

/** Loads each resumed activity's display and wraps its window to record touches; a pause logs them. */
class NxActivitylifecycleCallback implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        // Reloaded on every resume, so a rotation or window change since the last activity shows
        // in later bodies.
        NxDisplayEventInfo.getInstance().loadDisplayInfo(activity);
        Window window = activity.getWindow();
        // Keeps one wrapper per window when the same activity resumes again, instead of stacking a
        // new one each time.
        if (!(window.getCallback() instanceof NXDWindowCallback)) {
            window.setCallback(new NXDWindowCallback(window.getCallback()));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        NxUserEventWorker.enqueueUserEventLog();
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
