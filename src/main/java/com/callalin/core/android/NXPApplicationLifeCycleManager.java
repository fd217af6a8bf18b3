/*
 * Tells SDK modules once that the application was created, and replays that event to any module
 * that subscribes later. NXPApplicationManager calls the package-private onCreate from its own
 * onCreate. The application is stored first, so from then on addApplicationLifecycleCallbacks
 * calls each new callback at once. A callback added before that waits in the list and is called
 * during onCreate.
 */
package com.callalin.core.android;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the SDK's modules that the application was created. A callback added after that is called at once.
 */
public class NXPApplicationLifeCycleManager {

    public interface ApplicationLifecycleCallbacks {
        void onCreate(Application application);
    }

    private static final NXPApplicationLifeCycleManager instance = new NXPApplicationLifeCycleManager();

    private final List<ApplicationLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private Application application;

    /**
     * Protected rather than private so that NXPApplictaionLifeCycleManager can extend this class.
     */
    protected NXPApplicationLifeCycleManager() {
    }

    public static NXPApplicationLifeCycleManager getInstance() {
        return instance;
    }

    public void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callback) {
        // Nothing is de-duplicated, so adding the same callback twice also calls it twice.
        callbacks.add(callback);
        if (application != null) {
            callback.onCreate(application);
        }
    }

    void onCreate(Application application) {
        // Stored before the loop, so a callback that adds another callback during dispatch gets it
        // called once, straight away. The loop's snapshot does not include the new one, so it is
        // not called a second time.
        this.application = application;
        for (ApplicationLifecycleCallbacks callback : callbacks) {
            callback.onCreate(application);
        }
    }
}
