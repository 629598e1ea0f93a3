/*
 * Relays the captured file path to the wrapped listener inside a Runnable given to
 * ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnScreenCaptureListener

class MainThreadScreenCaptureListener(private val listener: OnScreenCaptureListener?) : OnScreenCaptureListener {
    override fun callback(filePath: String) {
        val runnable = Runnable { listener?.callback(filePath) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
