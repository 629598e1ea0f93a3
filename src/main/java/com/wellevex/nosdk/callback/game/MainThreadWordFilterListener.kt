/*
 * Relays word-filter init completion and data changes, each with its String data, to the wrapped
 * listener through Runnables given to ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnWordFilterListener

class MainThreadWordFilterListener(private val listener: OnWordFilterListener?) : OnWordFilterListener {
    /**
     * dataType and optionType are forwarded exactly as given, with no checks here.
     */
    override fun onDataChanged(dataType: Int, optionType: Int, data: String) {
        val runnable = Runnable { listener?.onDataChanged(dataType, optionType, data) }
        ThreadHelper.postGameMainThread(runnable)
    }

    override fun onInitCompleted(data: String) {
        val runnable = Runnable { listener?.onInitCompleted(data) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
