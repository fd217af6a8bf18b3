package com.callalin.core.android;

/**
 * Told when the app as a whole comes to the foreground (onResume) or leaves it (onPause).
 */
public interface NXPProcessLifecycleObserver {
    void onResume();

    void onPause();
}
