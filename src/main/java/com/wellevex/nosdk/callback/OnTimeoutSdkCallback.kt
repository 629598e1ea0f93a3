/*
 * Wraps an SDK result so that only one of handleTimeout, handleFailed or handleSuccess runs:
 * whichever event claims a one-shot token first. Construction starts a timer; success and failure
 * race it under a shared lock, and the winner cancels the timer if it is still pending. Later
 * events are only logged. Example: with a five-second timeout, success at two seconds runs
 * handleSuccess and cancels the timer, while success at six seconds finds the token gone and is
 * ignored.
 */
package com.wellevex.nosdk.callback

import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.TimerManager
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock

internal abstract class OnTimeoutSdkCallback<T> constructor(timeout: Long, timeUnit: TimeUnit): OnSdkCallback<T> {

    private val lock = ReentrantLock()

    /**
     * Holds 1 until an outcome is delivered; getAndSet(null) lets only the first claimant see 1.
     */
    private val canCallback = AtomicReference<Int>()

    /**
     * Pending timeout task, cleared once a success or failure cancels it.
     */
    private var feature: ScheduledFuture<*>? = null

    init {
        LogUtils.d("OnTimeoutSdkCallback, timeout=$timeout $timeUnit task")
        canCallback.set(1)
        feature = TimerManager.schedule({
            lock.lock()
            val c = canCallback.getAndSet(null)
            if (c != null && 1 == c) {
                handleTimeout()
            }
            lock.unlock()
        }, timeout, timeUnit)
    }

    override fun onFailed(code: Int, msg: String?) {
        LogUtils.d("OnTimeoutSdkCallback, onFailed, code=$code, msg=$msg")
        this.lock.lock()
        val c: Int? = this.canCallback.getAndSet(null)
        if (c != null && 1 == c) {
            val feature = this.feature
            if (feature != null && !feature.isDone) {
                LogUtils.d("OnTimeoutSdkCallback onFailed, remove the timeout task.")
                feature.cancel(true)
                this.feature = null
            }
            this.handleFailed(code, msg)
        }
        this.lock.unlock()
    }

    override fun onSuccess(data: T) {
        LogUtils.d("OnTimeoutSdkCallback, onSuccess: $data")
        this.lock.lock()
        val c: Int? = this.canCallback.getAndSet(null)
        if (c != null && 1 == c) {
            val feature = this.feature
            if (feature != null && !feature.isDone) {
                LogUtils.d("OnTimeoutSdkCallback success, remove the timeout task.")
                feature.cancel(true)
                this.feature = null
            }
            this.handleSuccess(data)
        }
        this.lock.unlock()
    }

    abstract fun handleTimeout()

    abstract fun handleFailed(code: Int, msg: String?)

    abstract fun handleSuccess(data: T)
}
