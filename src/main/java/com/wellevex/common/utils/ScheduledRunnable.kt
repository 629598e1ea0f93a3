/*
 * Wraps a task with a growing retry delay. Each scheduledRun schedules the task at the current
 * delay, then multiplies the delay by the multiple, capped at the maximum. The task receives this
 * object, so it can reschedule itself for backoff or call resetDelayTime after a success. Builder
 * supplies defaults and validates them before construction.
 */
package com.wellevex.common.utils

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 可调度的Runnable
 */
class ScheduledRunnable private constructor(
    private val runnable: Runnable,
    private val baseScheduledTime: Float,
    private val maxScheduledTime: Long,
    private val scheduledMultiple: Float,
    private val timeUnit: TimeUnit
) {
    /**
     * Next delay, in timeUnit; with the defaults it runs 1, 2, 4, 8, 16, 32, then 64 clamped to
     * 60, and stays at 60.
     */
    var delayTime: Float
        private set

    fun scheduledRun(executor: ScheduledExecutorService): ScheduledFuture<*> {
        LogUtils.d("ScheduledRunnable => delayTime: $delayTime, timeUnit: $timeUnit")
        // The delay is truncated to Long, so a base of 0.5 seconds schedules with zero delay.
        val schedule = executor.schedule({
            runnable.run(this@ScheduledRunnable)
        }, delayTime.toLong(), timeUnit)
        // 增加当前延迟的时间
        if (delayTime < maxScheduledTime) {
            delayTime *= scheduledMultiple
            // 超过最大时间则直接取最大时间
            if (delayTime > maxScheduledTime) {
                delayTime = maxScheduledTime.toFloat()
            }
        }
        return schedule
    }

    fun resetDelayTime() {
        delayTime = baseScheduledTime
    }

    /**
     * Unlike build(), this accepts any value without checks.
     */
    fun resetDelayTime(delayTime: Float) {
        this.delayTime = delayTime
    }

    /**
     * Converts the delay the next scheduledRun will use, since scheduledRun grows the delay after
     * scheduling.
     */
    val delayTimeMillis: Long
        get() = timeUnit.toMillis(delayTime.toLong())

    fun run() {
        runnable.run(this)
    }

    class Builder {
        private var runnable: Runnable? = null
        private var baseScheduledTime: Float = 1f
        private var scheduledMultiple: Float = 2f
        /**
         * The maximum is not validated; if it does not exceed the base, the delay never grows past
         * the base.
         */
        private var maxScheduledTime: Long = 60
        private var timeUnit: TimeUnit = TimeUnit.SECONDS

        fun setBaseScheduledTime(baseScheduledTime: Float): Builder {
            this.baseScheduledTime = baseScheduledTime
            return this
        }

        fun setTimeUnit(timeUnit: TimeUnit): Builder {
            this.timeUnit = timeUnit
            return this
        }

        fun setMaxScheduledTime(maxScheduledTime: Long): Builder {
            this.maxScheduledTime = maxScheduledTime
            return this
        }

        fun setScheduledMultiple(multiple: Float): Builder {
            scheduledMultiple = multiple
            return this
        }

        fun setRunnable(runnable: Runnable): Builder {
            this.runnable = runnable
            return this
        }

        fun build(): ScheduledRunnable {
            if (runnable == null) {
                throw IllegalArgumentException("Runnable must not be null.")
            }
            // Written as a negated comparison so that NaN is rejected too.
            if (!(baseScheduledTime > 0)) {
                throw IllegalArgumentException("BaseScheduledTime must be greater than 0.")
            }
            if (!(scheduledMultiple >= 1)) {
                throw IllegalArgumentException(
                    "ScheduledMultiple must be greater than be 1 or equal to 1.",
                )
            }

            return ScheduledRunnable(
                runnable!!,
                baseScheduledTime,
                maxScheduledTime,
                scheduledMultiple,
                timeUnit
            )
        }
    }

    interface Runnable {
        fun run(runnable: ScheduledRunnable)
    }

    init {
        // Runs after the constructor properties are set, starting the backoff at the base delay.
        delayTime = baseScheduledTime
    }
}
