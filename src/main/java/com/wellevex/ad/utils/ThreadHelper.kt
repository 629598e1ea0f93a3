/*
 * Gives lazily created shared runners. A main-looper Handler posts work to the UI thread. A
 * single-thread scheduled executor, shared by both scheduling methods, runs delayed and repeating
 * tasks one at a time on one background thread.
 */
package com.wellevex.ad.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ThreadHelper {
    companion object {
        private var handler: Handler? = null
        private var scheduledExecutorService: ScheduledExecutorService? = null

        @JvmStatic
        fun postUIThread(runnable: () -> Unit) {
            if (handler == null) {
                // The Handler is bound to the main looper, so posted work runs on the UI thread
                // whichever thread calls this.
                handler = Handler(Looper.getMainLooper())
            }
            handler?.post {
                runnable()
            }
        }

        @JvmStatic
        @Synchronized
        fun schedule(time: Long, unit: TimeUnit, runnable: () -> Unit): ScheduledFuture<*>? {
            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
            }
            // Because the executor has one thread, a long task delays every other task scheduled
            // here. The returned future lets callers cancel.
            return scheduledExecutorService?.schedule(Runnable { runnable() }, time, unit)
        }

        @JvmStatic
        @Synchronized
        fun scheduleWithFixedDelay(
            initialDelay: Long,
            delay: Long,
            unit: TimeUnit,
            runnable: Runnable
        ): ScheduledFuture<*>? {
            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
            }
            // Each run starts the given delay after the previous run ends. If a run throws, later
            // runs are suppressed, as ScheduledExecutorService does.
            return scheduledExecutorService?.scheduleWithFixedDelay(
                runnable,
                initialDelay,
                delay,
                unit
            )
        }
    }
}
