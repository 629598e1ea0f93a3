/*
 * Relays user-info failure or success to the wrapped listener through Runnables given to
 * ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.ChannelUserInfo
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.OnGetUserInfoCallback

class MainThreadUserInfoCallback(private val listener: OnGetUserInfoCallback?) : OnGetUserInfoCallback {
    override fun onFailed(code: Int, msg: String) {
        val runnable = Runnable { listener?.onFailed(code, msg) }
        ThreadHelper.postGameMainThread(runnable)
    }

    /**
     * Success carries a non-null User and an Int-keyed map of ChannelUserInfo, and both are passed
     * on unchanged.
     */
    override fun onSuccess(user: User, linkChannelUserInfoMaps: Map<Int, ChannelUserInfo>) {
        val runnable = Runnable { listener?.onSuccess(user, linkChannelUserInfoMaps) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
