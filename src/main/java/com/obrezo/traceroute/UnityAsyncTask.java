/*
 * Minimal background-task base. execute calls onPreExecute on the caller's thread and runs
 * doInBackground on the task's own single-thread executor. It then posts the result to a Handler
 * bound to the constructing thread's Looper, where onPostExecute runs. shutdown stops the executor
 * from taking new work without interrupting a running doInBackground.
 */
package com.obrezo.traceroute;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class UnityAsyncTask<Params, Result> {
    private final Handler _handler;
    private final ExecutorService _executors;

    public UnityAsyncTask() {
        // Looper.myLooper() captures the constructing thread's loop, so construct the task on a
        // thread that has one.
        _handler = new Handler(Looper.myLooper());
        _executors = Executors.newSingleThreadExecutor();
    }

    @SuppressWarnings("unchecked")
    @SafeVarargs
    private final void startBackground(final Params... params) {
        onPreExecute();
        _executors.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                // A result that finishes after shutdown is dropped, which keeps a replaced task
                // silent.
                if(!isShutdown())
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
            }
        });
    }

    @SuppressWarnings("unchecked")
    @SafeVarargs
    public final void execute(final Params... params) {
        startBackground(params);
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public void shutdown() {
        _executors.shutdown();
    }

    public boolean isShutdown() {
        return _executors.isShutdown();
    }
}
