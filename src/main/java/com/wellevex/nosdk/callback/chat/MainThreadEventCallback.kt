/*
 * Generic adapter that reposts success and failure results through ThreadHelper.postGameMainThread
 * and forwards them to the wrapped OnEventCallback, dropping them when that callback is null.
 */
package com.wellevex.nosdk.callback.chat

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.chat.callback.OnEventCallback

class MainThreadEventCallback<T> constructor(callback: OnEventCallback<T>?) :
    OnEventCallback<T> {

    override fun onFailed(code: Int, msg: String) {
        ThreadHelper.postGameMainThread {
            this.notifyFailed(this, code, msg)
        }
    }

    override fun onSuccess(data: T) {
        ThreadHelper.postGameMainThread {
            this.notifySuccess<T>(this, data)
        }
    }

    /**
     * Declares its own type parameter T, which shadows the class's; the call site binds it to the
     * class's T, so the types line up.
     */
    private fun <T> notifySuccess(owner: MainThreadEventCallback<T>, data: T) {
        if (null != owner.callback) {
            owner.callback.onSuccess(data)
        }
    }

    private fun <T> notifyFailed(owner: MainThreadEventCallback<T>, code: Int, msg: String) {
        if (null != owner.callback) {
            owner.callback.onFailed(code, msg)
        }
    }

    private val callback: OnEventCallback<T>? = callback
}
