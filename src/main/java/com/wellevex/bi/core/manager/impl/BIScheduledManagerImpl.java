/*
 * Runs one runnable at a fixed rate on a single-thread scheduled executor, keeping the executor,
 * current future, runnable and period in mutable fields. The period and runnable must be set
 * before starting, and starting does nothing while a run is still pending. Stopping cancels only
 * the future, so the next start reuses the executor. Release shuts the executor down and clears
 * the runnable, so setScheduledRunnable must be called again before another start.
 */
package com.wellevex.bi.core.manager.impl;

import com.wellevex.bi.core.manager.BIScheduledManager;
import com.wellevex.common.utils.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * BIScheduledManagerImpl
 */
public class BIScheduledManagerImpl implements BIScheduledManager {

    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture mScheduledFuture;
    private Runnable mRunnable;
    private long mPeriod;
    private TimeUnit mTimeUnit;

    @Override
    public void setScheduledPeriod(long period, TimeUnit timeUnit) {
        this.mPeriod = period;
        this.mTimeUnit = timeUnit;
    }

    @Override
    public void setScheduledRunnable(Runnable runnable) {
        this.mRunnable = runnable;
    }

    @Override
    public void startScheduled() {
        LogUtils.d("startScheduled");
        // A zero or negative period is rejected here, while a null time unit makes
        // scheduleAtFixedRate throw NullPointerException.
        if (mPeriod <= 0) {
            throw new IllegalStateException("Period must greater than zero");
        }
        if (mRunnable == null) {
            throw new IllegalStateException("Runnable must be not null!");
        }
        if (isScheduleRunning()) {
            LogUtils.d("Schedule is running...");
            return;
        }
        // A shut-down executor rejects new tasks, so a fresh one is created.
        if (mScheduledExecutorService == null || mScheduledExecutorService.isShutdown()) {
            LogUtils.d("mScheduledExecutorService is null or has been shutdown");
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        LogUtils.d("start schedule successful");
        // The first run comes after one full period; a period of 30 seconds runs at 30s, 60s, 90s
        // and so on.
        mScheduledFuture = mScheduledExecutorService.scheduleAtFixedRate(mRunnable, mPeriod, mPeriod, mTimeUnit);
    }

    @Override
    public void restartScheduled() {
        LogUtils.d("restartScheduled");
        // 先停止定时
        stopScheduled();
        // 然后启动定时
        startScheduled();
    }

    @Override
    public void stopScheduled() {
        LogUtils.d("stopScheduled");
        if (mScheduledFuture != null && !mScheduledFuture.isCancelled()) {
            // cancel(true) also interrupts the runnable if it is running at that moment.
            mScheduledFuture.cancel(true);
            LogUtils.d("stop schedule successful");
        }
    }

    @Override
    public boolean isScheduleRunning() {
        // A cancelled future counts as done, so stopping makes this false.
        return mScheduledFuture != null && !mScheduledFuture.isDone();
    }

    @Override
    public void release() {
        stopScheduled();
        mScheduledFuture = null;
        if (mScheduledExecutorService != null && !mScheduledExecutorService.isShutdown()) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
        mRunnable = null;
    }
}
