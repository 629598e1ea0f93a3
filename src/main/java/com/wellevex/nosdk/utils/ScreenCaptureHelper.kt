package com.wellevex.nosdk.utils

import android.app.Activity

/**
 * Watches for new screenshots through [ScreenshotObserver] (created, and so registered, on
 * start) and hands each one's path to the callback; pause and resume unregister and register the
 * observers, stop releases them.
 */
class ScreenCaptureHelper(private val activity: Activity) {

    fun interface Callback {
        fun onCapture(path: String?)
    }

    private var observer: ScreenshotObserver? = null

    fun start(callback: Callback) {
        observer?.release()
        observer = ScreenshotObserver(activity).apply {
            setScreenshotListener { path -> callback.onCapture(path) }
        }
    }

    fun pause() {
        observer?.unregisterObservers()
    }

    fun resume(activity: Activity) {
        observer?.let {
            it.unregisterObservers()
            it.registerObservers(activity)
        }
    }

    fun stop() {
        observer?.release()
        observer = null
    }
}
