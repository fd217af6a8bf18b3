package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the observers when the app as a whole comes to the foreground (its first started activity) or
 * leaves it (its last activity stopped), counting activities through NXPActivityLifecycleCallbackManager.
 */
public class NXPProcessLifecycleCallbackManager extends NXPActivityLifecycleCallbackAdapter {

    private static final NXPProcessLifecycleCallbackManager instance = new NXPProcessLifecycleCallbackManager();

    private final List<NXPProcessLifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private int startedActivities;
    private Application application;

    private NXPProcessLifecycleCallbackManager() {
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(this);
    }

    public static NXPProcessLifecycleCallbackManager getInstance() {
        return instance;
    }

    public void addProcessLifecycleObserver(NXPProcessLifecycleObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeProcessLifecycleObserver(NXPProcessLifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count belongs to one application: a new one starts from none.
        if (activity.getApplication() != application) {
            application = activity.getApplication();
            startedActivities = 0;
        }
        if (startedActivities++ == 0) {
            for (NXPProcessLifecycleObserver observer : observers) {
                observer.onResume();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            for (NXPProcessLifecycleObserver observer : observers) {
                observer.onPause();
            }
        }
    }
}
