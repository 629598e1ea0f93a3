/*
 * Pushes each new customer-service message to the host as it arrives.
 */
package com.wellevex.nosdk.callback

import com.wellevex.nosdk.bean.AIHelpMessage

interface OnReceiveAIHelpPushListener {
    /**
     * 新的客服消息推送
     * @param message 消息内容
     */
    fun onReceiveMessage(message: AIHelpMessage)
}
