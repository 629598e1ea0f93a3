/*
 * Wraps a connection-state listener so every callback is handed to ThreadHelper.postGameMainThread
 * and forwarded from inside the posted block. Each override passes itself as owner to a private
 * notify method. That method calls the wrapped listener only if it is non-null, so a null listener
 * silently swallows connect, disconnect and failure events.
 */
package com.wellevex.nosdk.callback.chat

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.chat.bean.ConnectedData
import com.wellevex.nosdk.chat.listener.OnConnectStateChangedListener

class MainThreadConnectStateListener constructor(listener: OnConnectStateChangedListener?) :
    OnConnectStateChangedListener {

    override fun onConnectFailed(code: Int, msg: String) {
        ThreadHelper.postGameMainThread {
            this.notifyConnectFailed(this, code, msg)
        }
    }

    override fun onConnected(data: ConnectedData) {
        ThreadHelper.postGameMainThread {
            this.notifyConnected(this, data)
        }
    }

    override fun onDisconnected(code: Int) {
        ThreadHelper.postGameMainThread {
            this.notifyDisconnected(this, code)
        }
    }

    private fun notifyConnected(
        owner: MainThreadConnectStateListener,
        connectedData: ConnectedData
    ) {
        // The wrapped listener may be null, so each notify method checks it before use; being a
        // private val, it smart-casts after the check.
        if (null != owner.listener) {
            owner.listener.onConnected(connectedData)
        }
    }

    private fun notifyDisconnected(owner: MainThreadConnectStateListener, code: Int) {
        if (null != owner.listener) {
            owner.listener.onDisconnected(code)
        }
    }

    private fun notifyConnectFailed(
        owner: MainThreadConnectStateListener,
        code: Int,
        msg: String
    ) {
        if (null != owner.listener) {
            owner.listener.onConnectFailed(code, msg)
        }
    }

    private val listener: OnConnectStateChangedListener? = listener
}
