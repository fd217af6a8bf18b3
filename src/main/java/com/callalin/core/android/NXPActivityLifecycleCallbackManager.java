/*
 * Fans each activity lifecycle event out to a list of SDK callbacks through one shared instance.
 * NXPApplicationManager registers that instance with the Application in onCreate, and callbacks
 * get events only from then on. Each event method walks the list in the order callbacks were added
 * and passes its arguments through unchanged. If a callback throws, the exception stops the loop,
 * so later callbacks miss that event.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the application's activity lifecycle events on to the SDK's callbacks. NXPApplicationManager
 * registers it with the Application when the app is created.
 */
public class NXPActivityLifecycleCallbackManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly when the class loads, so getInstance never returns null. The Application is
     * given this same object.
     */
    private static final NXPActivityLifecycleCallbackManager instance = new NXPActivityLifecycleCallbackManager();

    /**
     * Copy-on-write lets a callback add or remove callbacks while an event is dispatched. Each
     * loop walks the list as it was when the loop began, so a callback added during
     * onActivityStarted gets the next event, not that one.
     */
    private final List<Application.ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    public static NXPActivityLifecycleCallbackManager getInstance() {
        return instance;
    }

    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Keeps each callback, by equals, in the list at most once, so adding it again does not
        // deliver its events twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Removing a callback that was never added does nothing.
        callbacks.remove(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityDestroyed(activity);
        }
    }
}
