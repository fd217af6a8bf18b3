package com.callalin.core.android;

import android.app.Application;

/**
 * The SDK's Application (named in the manifest): it keeps the application for the SDK's singletons and
 * starts the activity, process and application lifecycle managers.
 */
public class NXPApplicationManager extends Application {

    private static NXPApplicationManager instance;

    public static NXPApplicationManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(NXPActivityLifecycleCallbackManager.getInstance());
        // Counts the started activities from the first one on.
        NXPProcessLifecycleCallbackManager.getInstance();
        NXPApplicationLifeCycleManager.getInstance().onCreate(this);
    }
}
