/*
 * Dispatches String callback data to the wrapped listener through a block given to
 * ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnSdkSingleCallback

class MainThreadStringCallbackDispatcher(private val listener: OnSdkSingleCallback<String>?) : OnSdkSingleCallback<String> {
    override fun onCallback(data: String) {
        // The null check happens before posting, so a null listener posts nothing.
        listener?.run {
            ThreadHelper.postGameMainThread {
                this.onCallback(data)
            }
        }
    }
}
