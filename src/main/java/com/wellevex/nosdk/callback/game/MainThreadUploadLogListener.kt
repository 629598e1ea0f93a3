/*
 * Relays log-upload progress, failure and success to the wrapped listener, each through its own
 * Runnable given to ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnUploadLogListener

class MainThreadUploadLogListener(private val listener: OnUploadLogListener?) : OnUploadLogListener {
    /**
     * Each progress update posts a separate Runnable carrying the current and total lengths as
     * they were when this method was called.
     */
    override fun onUpdateProgress(currentLength: Long, totalLength: Long) {
        val runnable = Runnable { listener?.onUpdateProgress(currentLength, totalLength) }
        ThreadHelper.postGameMainThread(runnable)
    }

    override fun onUploadFailed(code: Int, msg: String?) {
        val runnable = Runnable { listener?.onUploadFailed(code, msg) }
        ThreadHelper.postGameMainThread(runnable)
    }

    override fun onUploadSuccess() {
        val runnable = Runnable { listener?.onUploadSuccess() }
        ThreadHelper.postGameMainThread(runnable)
    }
}
