package com.callalin.nexonanalyticssdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/** Loads each resumed activity's display and records its touches, forwarding every window event. */
class NxActivitylifecycleCallback implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        NxDisplayEventInfo.getInstance().loadDisplayInfo(activity);
        Window window = activity.getWindow();
        Window.Callback previous = window.getCallback();
        if (previous == null || Proxy.isProxyClass(previous.getClass())) {
            return;
        }
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("dispatchTouchEvent") && NxStateManager.getInstance().getCurrentState() >= 2) {
                        NxDisplayEventInfo.getInstance().addTouchEvent((MotionEvent) args[0]);
                    }
                    try {
                        return method.invoke(previous, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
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
