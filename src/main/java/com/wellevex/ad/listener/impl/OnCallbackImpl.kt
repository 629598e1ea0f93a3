/*
 * Forwards success and failure unchanged to the wrapped callback through
 * ThreadHelper.postGameMainThread; with a null callback the posted blocks do nothing.
 */
package com.wellevex.ad.listener.impl

import com.wellevex.ad.listener.OnCallback
import com.wellevex.common.utils.ThreadHelper

internal class OnCallbackImpl<T>(private val callback: OnCallback<T>?) : OnCallback<T> {
    override fun onSuccess(data: T?) {
        ThreadHelper.postGameMainThread {
            callback?.onSuccess(data)
        }
    }

    override fun onFailed(code: Int, msg: String) {
        ThreadHelper.postGameMainThread {
            callback?.onFailed(code, msg)
        }
    }
}
