/*
 * Internal adapter that forwards each received chat message to the wrapped listener from a block
 * posted via ThreadHelper.postGameMainThread; a null listener discards messages.
 */
package com.wellevex.nosdk.callback.chat

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.chat.bean.Message
import com.wellevex.nosdk.chat.listener.OnMessageReceiveListener

internal class MainThreadMessageReceiveListener constructor(listener: OnMessageReceiveListener?) :
    OnMessageReceiveListener {

    override fun onMessageReceive(message: Message) {
        ThreadHelper.postGameMainThread {
            this.notifyMessageReceived(this, message)
        }
    }

    private fun notifyMessageReceived(
        owner: MainThreadMessageReceiveListener,
        message: Message
    ) {
        if (null != owner.listener) {
            owner.listener.onMessageReceive(message)
        }
    }

    /**
     * Assigned from the constructor argument during construction, before any callback can be
     * posted.
     */
    private val listener: OnMessageReceiveListener? = listener
}
