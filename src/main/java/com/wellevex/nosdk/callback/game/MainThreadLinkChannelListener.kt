/*
 * Relays link-channel results to the wrapped listener through Runnables given to
 * ThreadHelper.postGameMainThread. Both failure and success carry currentLinkChannelId as their
 * first argument.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.ChannelLoginData
import com.wellevex.nosdk.bean.ChannelUserInfo
import com.wellevex.nosdk.callback.OnLinkChannelListener

class MainThreadLinkChannelListener(private val listener: OnLinkChannelListener?) : OnLinkChannelListener {
    override fun onFailure(currentLinkChannelId: Int, code: Int, msg: String?) {
        val runnable = Runnable { listener?.onFailure(currentLinkChannelId, code, msg) }
        ThreadHelper.postGameMainThread(runnable)
    }

    /**
     * The Int-keyed ChannelUserInfo map and the login data are both nullable and are passed on
     * unchanged.
     */
    override fun onSuccess(currentLinkChannelId: Int, linkChannelUserInfoMaps: MutableMap<Int, ChannelUserInfo>?, channelLoginData: ChannelLoginData?) {
        val runnable = Runnable { listener?.onSuccess(currentLinkChannelId, linkChannelUserInfoMaps, channelLoginData) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
