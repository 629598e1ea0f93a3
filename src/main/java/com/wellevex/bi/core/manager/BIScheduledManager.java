/*
 * Contract for running one runnable periodically: set the period and the runnable, then start,
 * restart, stop or release the schedule.
 */
package com.wellevex.bi.core.manager;

import java.util.concurrent.TimeUnit;

/**
 * BIScheduledManager
 */
public interface BIScheduledManager {

    void setScheduledPeriod(long period, TimeUnit timeUnit);

    void setScheduledRunnable(Runnable runnable);

    void startScheduled();

    void restartScheduled();

    void stopScheduled();

    boolean isScheduleRunning();

    void release();
}
