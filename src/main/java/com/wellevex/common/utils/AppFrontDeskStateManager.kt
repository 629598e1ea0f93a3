/*
 * Tracks whether the app process is in the foreground through ProcessLifecycleOwner, which maps
 * ON_START to true and ON_STOP to false, and pushes each change to registered listeners. The state
 * stays false until the first ON_START arrives.
 */
package com.wellevex.common.utils

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.concurrent.CopyOnWriteArraySet

object AppFrontDeskStateManager {
    /**
     * Copy-on-write iteration lets listeners add or remove themselves during a notify without
     * disturbing that pass; a listener that is already registered is not added twice.
     */
    private val listeners = CopyOnWriteArraySet<OnAppFrontDeskStateChangedListener>()

    private var isFrontDesk = false

    private val lifecycleEventObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                notifyStateChanged(true)
            }
            Lifecycle.Event.ON_STOP -> {
                notifyStateChanged(false)
            }
            else -> {}
        }
    }

    init {
        // addObserver must run on the main thread, so a first access from another thread defers
        // registration, and events before the posted task runs are missed.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleEventObserver)
        } else {
            ThreadHelper.postUIThread {
                ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleEventObserver)
            }
        }
    }

    private fun notifyStateChanged(isFrontDesk: Boolean) {
        this.isFrontDesk = isFrontDesk
        listeners.forEach {
            it.onAppFrontDeskStateChanged(isFrontDesk)
        }
    }

    @JvmStatic
    fun registerAppFrontDeskStateChangedListener(listener: OnAppFrontDeskStateChangedListener) {
        // The immediate callback fires before the add, so a listener that is already registered
        // still receives the current state again.
        listener.onAppFrontDeskStateChanged(isFrontDesk)
        listeners.add(listener)
    }

    /**
     * @param listener 监听返回
     * @param withCurrentFrontDesk 是否立即回调当前前台状态
     */
    @JvmStatic
    fun registerAppFrontDeskStateChangedListener(
        withCurrentFrontDesk: Boolean,
        listener: OnAppFrontDeskStateChangedListener
    ) {
        if (withCurrentFrontDesk) {
            listener.onAppFrontDeskStateChanged(isFrontDesk)
        }
        listeners.add(listener)
    }

    @JvmStatic
    fun unregisterAppFrontDeskStateChangedListener(listener: OnAppFrontDeskStateChangedListener?) {
        // Passing null removes every listener, not just one.
        if (listener == null) {
            listeners.clear()
            return
        }
        listeners.remove(listener)
    }

    @JvmStatic
    fun isFrontDesk(): Boolean {
        return isFrontDesk
    }
}
