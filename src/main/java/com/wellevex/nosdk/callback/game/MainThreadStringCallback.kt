/*
 * Relays String callback data to the wrapped listener through a block given to
 * ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnSdkSingleCallback

class MainThreadStringCallback(private val listener: OnSdkSingleCallback<String>?) : OnSdkSingleCallback<String> {
    override fun onCallback(data: String) {
        // When the listener is null, nothing is posted at all. Inside run, this refers to the
        // listener.
        listener?.run {
            ThreadHelper.postGameMainThread {
                this.onCallback(data)
            }
        }
    }
}
