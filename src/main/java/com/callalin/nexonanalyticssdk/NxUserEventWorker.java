/*
 * Hooks an application's activity lifecycle and configuration changes. When the configuration
 * changes after the SDK is initialized, it reloads display details and queues the pending
 * input-event sequences from NxDisplayEventInfo as logs. The same queuing can run on another
 * thread through run.
 */
package com.callalin.nexonanalyticssdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;
import java.util.Map;

public class NxUserEventWorker implements Runnable {

    /**
     * Does nothing when touch collection is off, because the flag is read at call time. Each call
     * that passes the check registers a new pair of callbacks.
     */
    protected static void registerApplicationActivityCallback(Application application) {
        if(!NxDisplayEventInfo.touchEventCollectionOn) {
            NxLogcat.i("Touch event collection is OFF in registerApplicationActivityCallback!");
            return;
        }

        final Context applicationContext = application.getApplicationContext();

        application.registerActivityLifecycleCallbacks(new NxActivitylifecycleCallback());
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                NxLogcat.i("Configuration Changed!!");
                NxLogcat.i("On configurationChanged, thread : " + Thread.currentThread().getName());

                // Any state below 2 drops the change before display info is touched or any log is
                // queued.
                int currentState = NxStateManager.getInstance().getCurrentState();
                if(currentState < 2) {
                    NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
                    return;
                }

                loadDisplayMetaInfo(null, applicationContext, newConfig);

                enqueueUserEventLog();
            }
            @Override
            public void onLowMemory() { }
        });
    }

    /**
     * An activity takes priority. Otherwise the context's default display is reloaded with the new
     * configuration. With neither, nothing happens.
     */
    protected static void loadDisplayMetaInfo(Activity activity, Context context, Configuration newConfig) {

        if(activity != null) {
            NxDisplayEventInfo.getInstance().loadDisplayInfo(activity);
            NxLogcat.i("loadDisplayMeta(), DisplayInfo loaded!");
        } else if (context != null) {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            NxDisplayEventInfo.getInstance().reloadDisplayInfo(display, newConfig);
            NxLogcat.i("loadDisplayMeta(), DisplayInfo Reloaded!");
        }
    }

    public static void enqueueUserEventLog() {

        // A null list means there is nothing to send. Each map becomes its own
        // NXLog_InputEventSequenceM request, so three maps enqueue three entries.
        List<Map<String, Object>> eventLogBody = NxDisplayEventInfo.getInstance().getInputEventSequeceBodies();
        if(eventLogBody == null) {
            NxLogcat.i("enqueueUserEventLog(), Touch event is empty!");
            return;
        }

        for (int i = 0; i< eventLogBody.size(); i++) {

            Map<String, Object> touchEventMap = eventLogBody.get(i);

            NexonAnalytics instance = NexonAnalytics.getInstance();

            instance.enqueueInnerLog(
                    instance.makeRequestLog("NXLog_InputEventSequenceM",
                                            0,
                                            touchEventMap,
                                            false));

            NxLogcat.i("enqueueUserEventLog(), Touch event Log is inserted in Database. EventLog enqueue Count : " + (i+1));

        }

    }

	/**
	 * Lets the queuing run on an executor or thread instead of the caller's thread.
	 */
	@Override
    public void run() {
        enqueueUserEventLog();
    }
}
