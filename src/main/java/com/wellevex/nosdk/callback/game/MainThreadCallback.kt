/*
 * Generic wrapper for OnSdkCallback. Both onFailed and onSuccess put their arguments into a
 * Runnable given to ThreadHelper.postGameMainThread, so this class does not call the wrapped
 * listener directly on the invoking thread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnSdkCallback

class MainThreadCallback<T>(private val listener: OnSdkCallback<T>?) : OnSdkCallback<T> {
    override fun onFailed(code: Int, msg: String?) {
        val runnable = Runnable { listener?.onFailed(code, msg) }
        ThreadHelper.postGameMainThread(runnable)
    }

    override fun onSuccess(data: T) {
        val runnable = Runnable { listener?.onSuccess(data) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
