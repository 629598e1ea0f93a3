/*
 * Relays each pushed AIHelpMessage to the wrapped listener through a Runnable given to
 * ThreadHelper.postGameMainThread. With a null listener the Runnable is still posted but does
 * nothing.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.AIHelpMessage
import com.wellevex.nosdk.callback.OnReceiveAIHelpPushListener

class MainThreadAIHelpPushListener(private val listener: OnReceiveAIHelpPushListener?) :
    OnReceiveAIHelpPushListener {
    override fun onReceiveMessage(message: AIHelpMessage) {
        val runnable = Runnable { listener?.onReceiveMessage(message) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
