/*
 * Relays caught DeepLinkData to the wrapped listener inside a Runnable given to
 * ThreadHelper.postGameMainThread. A null listener makes the posted Runnable a no-op.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.DeepLinkData
import com.wellevex.nosdk.callback.OnDeepLinkListener

class MainThreadDeepLinkListener(private val listener: OnDeepLinkListener?) : OnDeepLinkListener {
    override fun onCatchDeepLinkData(data: DeepLinkData) {
        val runnable = Runnable { listener?.onCatchDeepLinkData(data) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
