/*
 * Offers scheduling helpers over one shared single-thread scheduled executor, so every task posted
 * here runs serially and a slow task delays all the others. postScheduledRunnable lets a
 * ScheduledRunnable use its current backoff delay and then advance it.
 */
package com.wellevex.common.utils

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

object TimerManager {
    /**
     * Created on first use of the object and never shut down.
     */
    private val sExecutors =
        Executors.newSingleThreadScheduledExecutor()

    @JvmStatic
    fun postScheduledRunnable(runnable: ScheduledRunnable): ScheduledFuture<*> {
        return runnable.scheduledRun(sExecutors)
    }

    @JvmStatic
    fun schedule(
        runnable: Runnable,
        delay: Long,
        timeUnit: TimeUnit,
    ): ScheduledFuture<*> {
        return sExecutors.schedule(runnable, delay, timeUnit)
    }

    @JvmStatic
    fun scheduleAtFixedRate(
        command: Runnable,
        initialDelay: Long,
        period: Long,
        unit: TimeUnit,
    ): ScheduledFuture<*> {
        // Under standard executor behavior, a run that throws cancels all later runs of this task.
        return sExecutors.scheduleAtFixedRate(
            command,
            initialDelay,
            period,
            unit,
        )
    }

    @JvmStatic
    fun scheduleWithFixedDelay(
        command: Runnable,
        initialDelay: Long,
        period: Long,
        unit: TimeUnit,
    ): ScheduledFuture<*> {
        return sExecutors.scheduleWithFixedDelay(
            command,
            initialDelay,
            period,
            unit,
        )
    }
}
