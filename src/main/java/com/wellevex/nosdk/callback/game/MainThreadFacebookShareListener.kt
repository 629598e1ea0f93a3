/*
 * Relays each share outcome to the wrapped listener through a Runnable given to
 * ThreadHelper.postGameMainThread. The outcome is a cancel, an error or a success, each carrying
 * its Int type.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnFacebookShareListener

class MainThreadFacebookShareListener(private val listener: OnFacebookShareListener?) : OnFacebookShareListener {
    override fun onCancel(type: Int) {
        val runnable = Runnable { listener?.onCancel(type) }
        ThreadHelper.postGameMainThread(runnable)
    }

    override fun onError(type: Int, error: String?) {
        val runnable = Runnable { listener?.onError(type, error) }
        ThreadHelper.postGameMainThread(runnable)
    }

    /**
     * The nullable data map is passed on as the same reference, null included.
     */
    override fun onSuccess(type: Int, data: MutableMap<String, Any>?) {
        val runnable = Runnable { listener?.onSuccess(type, data) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
