package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play services' Task: a result or a failure, given to the listeners on the main
 * thread once it is there.
 */
public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean complete;
    private T result;
    private Exception exception;
    private final java.util.List<OnCompleteListener<T>> listeners = new java.util.ArrayList<>();

    public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            main.post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * A second completion just overwrites here; completing a real task twice throws.
     */
    public synchronized void setResult(T result) {
        this.result = result;
        finish();
    }

    public synchronized void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    private void finish() {
        complete = true;
        for (OnCompleteListener<T> listener : listeners) {
            main.post(() -> listener.onComplete(this));
        }
        listeners.clear();
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        // Gives null after a failure; the real getResult throws a RuntimeExecutionException.
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
