/*
 * Checks that the serial queue starts one task at a time on the main looper. The next task starts
 * only when the running task completes, and each result is handed to its listener. Looper idling
 * decides when queued work runs.
 */
package com.callalin.core.concurrent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPToySerialTaskQueueTest {

    private final List<String> log = new ArrayList<>();
    /**
     * Started tasks are kept here so the test can complete them by hand.
     */
    private final List<NXPToySerialTask<String, Integer>> started = new ArrayList<>();

    private NXPToySerialTask<String, Integer> task(String name) {
        // The task's name is passed as its listener, which is why the log shows entries like "a ->
        // 1".
        return new NXPToySerialTask<String, Integer>(name) {
            @Override
            public void startTask() {
                log.add("start " + name);
                started.add(this);
            }

            @Override
            public void dispatchResult(String listener, Integer result) {
                log.add(listener + " -> " + result);
            }
        };
    }

    @Test
    public void tasksRunOneAfterAnother() {
        NXPToySerialTaskQueue queue = new NXPToySerialTaskQueue();
        queue.submit(task("a"));
        queue.submit(task("b"));
        shadowOf(Looper.getMainLooper()).idle();
        // Both tasks are submitted, but only a starts while b waits.
        assertEquals(List.of("start a"), log);

        started.get(0).onComplete(1);
        // A second completion of the same task is ignored: no "a -> 2" appears, and b starts only
        // once.
        started.get(0).onComplete(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start a", "a -> 1", "start b"), log);
    }

    @Test
    public void shutdownNowDropsTheWaitingTasks() {
        NXPToySerialTaskQueue queue = new NXPToySerialTaskQueue();
        queue.submit(task("a"));
        queue.submit(task("b"));
        shadowOf(Looper.getMainLooper()).idle();
        // shutdownNow drops the waiting task b, yet the running task's result is still delivered.
        queue.shutdownNow();
        started.get(0).onComplete(1);
        // The queue still accepts and runs new tasks after the shutdown.
        queue.submit(task("c"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start a", "a -> 1", "start c"), log);
    }
}
