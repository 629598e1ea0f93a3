/*
 * Relays each auth-cancel event, with its channel type, code and message, to the wrapped listener
 * through a Runnable given to ThreadHelper.postGameMainThread. The listener parameter is non-null,
 * so every posted Runnable reaches it.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnLoginChannelAuthCancelListener
import com.wellevex.nosdk.channel.ChannelType

class MainThreadAuthCancelListener(private val listener: OnLoginChannelAuthCancelListener) :
    OnLoginChannelAuthCancelListener {
    override fun onAuthCancel(channelType: ChannelType, code: Int, msg: String) {
        val runnable = Runnable { listener.onAuthCancel(channelType, code, msg) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
