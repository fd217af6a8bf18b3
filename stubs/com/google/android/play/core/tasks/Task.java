package com.google.android.play.core.tasks;

import java.util.function.Consumer;

/**
 * Stand-in for Play Core's Task (Play In-App Review is a Google Play service, not served): a result that
 * is already known; listeners are called at once.
 */
public final class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(Consumer<Task<T>> listener) {
        listener.accept(this);
        return this;
    }

    public Task<T> addOnFailureListener(Consumer<Exception> listener) {
        if (exception != null) {
            listener.accept(exception);
        }
        return this;
    }
}
