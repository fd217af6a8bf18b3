package com.callalin.core.concurrent;

/**
 * A task of NXPToySerialTaskQueue: it ends by calling onComplete, which hands the result to
 * dispatchResult and lets the queue start the next task.
 */
public abstract class NXPToySerialTask<L, R> {

    private final L listener;
    NXPToySerialTaskQueue queue;
    private boolean completed;

    public NXPToySerialTask(L listener) {
        this.listener = listener;
    }

    public abstract void startTask();

    public abstract void dispatchResult(L listener, R result);

    /** Only the first call counts. */
    public void onComplete(R result) {
        synchronized (this) {
            if (completed) {
                return;
            }
            completed = true;
        }
        dispatchResult(listener, result);
        if (queue != null) {
            queue.onTaskComplete(this);
        }
    }
}
