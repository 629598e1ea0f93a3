/*
 * Receives each incoming Message; implementations decide how to handle it.
 */
package com.wellevex.push.listener

import com.wellevex.push.bean.Message

interface OnReceiveMessageListener {
    fun onReceiveMessage(message: Message)
}
