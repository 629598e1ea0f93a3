/*
 * Generic wrapper that relays onCallback data of type T to the wrapped listener inside a Runnable
 * given to ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnSdkSingleCallback

class MainThreadSingleCallback<T>(private val listener: OnSdkSingleCallback<T>?) : OnSdkSingleCallback<T> {
    override fun onCallback(data: T) {
        val runnable = Runnable { listener?.onCallback(data) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
