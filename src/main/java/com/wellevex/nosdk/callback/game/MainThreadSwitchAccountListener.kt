/*
 * Relays the channel id of an account switch to the wrapped listener inside a Runnable given to
 * ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnSwitchAccountListener

class MainThreadSwitchAccountListener(private val listener: OnSwitchAccountListener?) : OnSwitchAccountListener {
    override fun onSwitchAccount(channelId: Int) {
        val runnable = Runnable { listener?.onSwitchAccount(channelId) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
