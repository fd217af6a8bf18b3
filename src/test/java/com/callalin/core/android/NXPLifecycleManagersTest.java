/*
 * Checks two lifecycle managers. One runs application callbacks, and one reports the whole process
 * resuming and pausing as activities start and stop.
 */
package com.callalin.core.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPLifecycleManagersTest {

    @Test
    public void applicationCallbacksAddedAfterCreationRunAtOnce() {
        Application[] created = new Application[1];
        // The callback is added after the application already exists, and it runs right away with
        // that application.
        NXPApplictaionLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(application -> created[0] = application);
        assertSame(RuntimeEnvironment.getApplication(), created[0]);
        // The application manager hands back the same Application object that the callback
        // received.
        assertSame(created[0], NXPApplicationManager.getInstance());
    }

    @Test
    public void processResumesWithTheFirstActivityAndPausesAfterTheLast() {
        List<String> events = new ArrayList<>();
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(new NXPProcessLifecycleObserver() {
            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onPause() {
                events.add("pause");
            }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Resume is recorded once, even though two activities start.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        // Stopping only the first activity does not pause the process, because the second is still
        // started.
        assertEquals(List.of("resume"), events);
        second.pause().stop();
        // The pause comes only once the last started activity stops.
        assertEquals(List.of("resume", "pause"), events);
    }
}
