/*
 * Tells registered listeners when the game pauses or resumes. When the shared instance is built,
 * it tries to load the Unity and Unreal activity classes by name. If neither loads, it watches the
 * whole app's start and stop through ProcessLifecycleOwner. If either loads, it hooks each
 * activity's resume and pause instead, and notifies listeners only when the activity is one of
 * those engine activities. Listeners are held in one copy-on-write list, which both dispatch paths
 * read.
 */
package com.callalin.core.android;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.callalin.core.toylog.ToyLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NXPGameActivityLifecycleCallbackManager {

    private static final String UNITY_MAIN_ACTIVITY_CLASS_NAME = "com.unity3d.player.UnityPlayerActivity";
    private static final String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    private static final String UNREAL_MAIN_ACTIVITY_CLASS_NAME = "com.epicgames.ue4.GameActivity";

    /**
     * volatile lets the unsynchronized null check in getInstance see a fully built instance
     * published by another thread.
     */
    private static volatile NXPGameActivityLifecycleCallbackManager instance;

    private final List<NXPGameActivityLifecycleCallbackInterface> gameActivityLifecycleCallbackList =
            new CopyOnWriteArrayList<>();

    private Class<?> unityClass;
    private Class<?> unrealClass;

    /**
     * Double-checked locking: only the first caller builds the manager, and building it registers
     * the lifecycle observer as a side effect.
     */
    public static NXPGameActivityLifecycleCallbackManager getInstance() {

        if (instance == null) {
            synchronized (NXPGameActivityLifecycleCallbackManager.class) {
                if (instance == null) {
                    instance = new NXPGameActivityLifecycleCallbackManager();
                }
            }
        }

        return instance;
    }

    public NXPGameActivityLifecycleCallbackManager() {
        initialize();
    }

    /**
     * Duplicates are skipped using equals, so registering the same listener twice still gives one
     * notification per event.
     */
    public void addGameActivityLifecycleCallbacks(NXPGameActivityLifecycleCallbackInterface callback) {
        if (gameActivityLifecycleCallbackList.contains(callback)) {
            return;
        }

        gameActivityLifecycleCallbackList.add(callback);
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void unregisterGameActivityLifecycleCallbacks(NXPGameActivityLifecycleCallbackInterface callback) {
        gameActivityLifecycleCallbackList.remove(callback);
    }

    /**
     * The engine classes must be resolved before the observer is chosen, because
     * addLifecycleCallback branches on whether they are null.
     */
    private void initialize() {
        unityClass = getUnityClass();
        unrealClass = getUnrealClass();
        addLifecycleCallback();
    }

    private void addLifecycleCallback() {
        // With no engine classes available, every foreground or background change of the app
        // counts as a game resume or pause.
        if (unityClass == null && unrealClass == null) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    // ON_START maps to resume and ON_STOP to pause, so listeners follow visibility
                    // rather than focus; other events are ignored.
                    if (event.equals(Lifecycle.Event.ON_START)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onGameProcessResume();
                        }
                    } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onGameProcessPause();
                        }
                    }
                }
            });
        } else {
            // With an engine present, only resumes and pauses of engine activities are reported,
            // so other activities shown over the game do not reach listeners.
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(
                    new NXPActivityLifecycleCallbackAdapter() {
                        @Override
                        public void onActivityResumed(Activity activity) {
                            if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                                for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                                    gameActivityLifecycleCallbackList.get(i).onGameProcessResume();
                                }
                            }

                            // Listeners are notified first, then the adapter's own handling runs.
                            super.onActivityResumed(activity);
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                                for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                                    gameActivityLifecycleCallbackList.get(i).onGameProcessPause();
                                }
                            }

                            super.onActivityPaused(activity);
                        }
                    }
            );
        }
    }

    /**
     * Returns null when the Unity activity class is not in the app, which turns Unity detection
     * off.
     */
    private Class getUnityClass() {
        try {
            return Class.forName(UNITY_MAIN_ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public Class getUnrealClass() {
        try {
            return Class.forName(UNREAL_MAIN_ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * A subclass of the Unity activity counts at once; otherwise the activity's declared member
     * classes are scanned by name. Reflection errors are logged and give false.
     */
    private boolean isUnityActivity(Activity activity) {
        if (unityClass == null) {
            ToyLog.d("unityClass is null");
            return false;
        }

        if (unityClass.isAssignableFrom(activity.getClass())) {
            return true;
        }

        try {
            Class[] declaredClasses = activity.getClass().getDeclaredClasses();

            for (Class declaredClass : declaredClasses) {
                if (UNITY_PLAYER_CLASS_NAME.equals(declaredClass.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            ToyLog.e("isUnityClass exception :" + e);
        }

        return false;
    }

    /**
     * Returns true only for the Unreal game activity or a subclass of it.
     */
    private boolean isUnrealActivity(Activity activity) {
        if (unrealClass == null) {
            ToyLog.d("unrealClass is null");
            return false;
        }

        return unrealClass.isAssignableFrom(activity.getClass());
    }
}
