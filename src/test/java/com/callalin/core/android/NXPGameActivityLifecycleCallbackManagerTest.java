/*
 * Checks that the game pause and resume callbacks fire once per change. When a named player
 * activity class is on the class path, the manager follows that activity. Otherwise it follows the
 * process lifecycle, and the test drives that lifecycle by hand.
 */
package com.callalin.core.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NXPGameActivityLifecycleCallbackManagerTest {

    /**
     * Slot 0 counts pauses and slot 1 counts resumes, and the anonymous callback below can change
     * an array field in place.
     */
    private final int[] pauseAndResume = new int[2];

    private final NXPGameActivityLifecycleCallbackInterface callback = new NXPGameActivityLifecycleCallbackInterface() {
        @Override
        public void onGameProcessPause() {
            pauseAndResume[0]++;
        }

        @Override
        public void onGameProcessResume() {
            pauseAndResume[1]++;
        }
    };

    /**
     * With the Unity player on the class path the game follows its activity (other activities don't
     * count); without it, the process (ProcessLifecycleOwner, whose start-up provider Robolectric doesn't
     * run, so its events are sent here).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void gamePauseAndResumeReachTheCallbacksOnce() throws Exception {
        NXPGameActivityLifecycleCallbackManager manager = NXPGameActivityLifecycleCallbackManager.getInstance();
        manager.addGameActivityLifecycleCallbacks(callback);
        // The callback is registered twice, yet every count below expects 1, so a duplicate
        // registration does not add a second delivery.
        manager.addGameActivityLifecycleCallbacks(callback);
        Class<? extends Activity> unityActivity;
        try {
            // If this lookup fails, the test takes the process-lifecycle path in the catch block.
            unityActivity = (Class<? extends Activity>) Class.forName("com.unity3d.player.UnityPlayerActivity");
        } catch (ClassNotFoundException e) {
            // The cast relies on the process lifecycle being a LifecycleRegistry, which lets the
            // test send events to it directly.
            LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
            process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            assertEquals(1, pauseAndResume[1]);
            // ON_STOP, and not ON_PAUSE, is the event that produces the game pause callback here.
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            assertEquals(1, pauseAndResume[0]);
            return;
        }
        Robolectric.buildActivity(Activity.class).setup().pause();
        // A plain activity going through resume and pause triggers neither callback.
        assertEquals(0, pauseAndResume[1] + pauseAndResume[0]);
        ActivityController<? extends Activity> game = Robolectric.buildActivity(unityActivity).setup();
        assertEquals(1, pauseAndResume[1]);
        game.pause();
        assertEquals(1, pauseAndResume[0]);
    }
}
