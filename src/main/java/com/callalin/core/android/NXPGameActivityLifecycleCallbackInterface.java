/*
 * Interface for code that wants to hear when the running game moves to the background or comes
 * back.
 */
package com.callalin.core.android;

public interface NXPGameActivityLifecycleCallbackInterface {
    void onGameProcessPause();
    void onGameProcessResume();
}
