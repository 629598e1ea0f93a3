/*
 * Relays SDK init failure, with its code and message, or success to the wrapped listener. Each
 * goes through a Runnable given to ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.SdkInitCallback

class MainThreadSdkInitCallback(private val listener: SdkInitCallback?) : SdkInitCallback {
    override fun onFailure(code: Int, msg: String?) {
        val runnable = Runnable { listener?.onFailure(code, msg) }
        ThreadHelper.postGameMainThread(runnable)
    }

    override fun onSuccess() {
        val runnable = Runnable { listener?.onSuccess() }
        ThreadHelper.postGameMainThread(runnable)
    }
}
