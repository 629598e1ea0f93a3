/*
 * Wraps a nullable logout callback so that its onLogout runs as a task posted to the game main
 * thread; when the delegate is null, nothing is posted.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.SdkLogoutCallback

class MainThreadLogoutCallback(
    private val delegate: SdkLogoutCallback?
) : SdkLogoutCallback {

    private val runnable = Runnable { notifyLogout() }

    private fun notifyLogout() {
        delegate?.onLogout()
    }

    override fun onLogout() {
        delegate?.let { ThreadHelper.postGameMainThread(runnable) }
    }


}
