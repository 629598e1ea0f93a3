/*
 * Forwards each Message to the wrapped listener through ThreadHelper.postGameMainThread, so it
 * arrives on the game main thread.
 */
package com.wellevex.push.listener.impl

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.push.bean.Message
import com.wellevex.push.listener.OnReceiveMessageListener

/**
 * @Description 确保在主线程回调消息
 */
class MainThreadReceiveMessageListener(private val listener: OnReceiveMessageListener?) : OnReceiveMessageListener {
    
    override fun onReceiveMessage(message: Message) {
        ThreadHelper.postGameMainThread {
            // With a null wrapped listener the message is dropped.
            listener?.onReceiveMessage(message)
        }
    }
}
