package com.netease.leihuo.tracker.h;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The tracker's worker thread: it stores the events and runs the uploads, one task at a time.
 */
public class e {

    private ScheduledExecutorService a;

    public synchronized ScheduledExecutorService a() {
        if (a == null) {
            a = Executors.newSingleThreadScheduledExecutor();
        }
        return a;
    }

    public synchronized void b() {
        if (a != null) {
            a.shutdownNow();
            a = null;
        }
    }
}
