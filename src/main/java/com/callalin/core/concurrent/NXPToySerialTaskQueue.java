package com.callalin.core.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs tasks one after another on the main thread: a task starts when the one before it has completed.
 */
public class NXPToySerialTaskQueue {

    private final Queue<NXPToySerialTask<?, ?>> tasks = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NXPToySerialTask<?, ?> runningTask;

    public synchronized void submit(NXPToySerialTask<?, ?> task) {
        task.queue = this;
        tasks.add(task);
        if (runningTask == null) {
            startNextTask();
        }
    }

    /** Drops the waiting tasks and forgets the running one; a result it sends later starts nothing. */
    public synchronized void shutdownNow() {
        tasks.clear();
        runningTask = null;
    }

    synchronized void onTaskComplete(NXPToySerialTask<?, ?> task) {
        if (task == runningTask) {
            startNextTask();
        }
    }

    private void startNextTask() {
        runningTask = tasks.poll();
        if (runningTask != null) {
            handler.post(runningTask::startTask);
        }
    }
}
