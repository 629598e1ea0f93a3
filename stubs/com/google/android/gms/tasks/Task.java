/*
 * Working replacement for Play services' Task: a result or an exception set once, with success,
 * failure and completion listeners run on the main thread, at once when the task is already done.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    synchronized boolean finish(TResult value, Exception error) {
        if (complete) {
            return false;
        }
        complete = true;
        result = value;
        exception = error;
        for (Runnable r : pending) {
            post(r);
        }
        pending.clear();
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private synchronized Task<TResult> whenDone(Runnable r) {
        if (complete) {
            post(r);
        } else {
            pending.add(r);
        }
        return this;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * On a task that is not yet complete this returns null, where Play services throws
     * IllegalStateException.
     */
    public synchronized TResult getResult() {
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
    }

    /**
     * The listener is skipped only if the activity is already destroyed when the listener runs;
     * Play services removes activity-scoped listeners once the activity stops.
     */
    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (isSuccessful() && !activity.isDestroyed()) listener.onSuccess(result);
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenDone(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    public Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
        return whenDone(() -> {
            if (exception != null && !activity.isDestroyed()) listener.onFailure(exception);
        });
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }
}
