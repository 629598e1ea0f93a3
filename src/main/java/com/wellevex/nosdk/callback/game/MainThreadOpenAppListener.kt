/*
 * Relays OpenAppData to the wrapped listener inside a Runnable given to
 * ThreadHelper.postGameMainThread. A null listener makes the posted Runnable a no-op.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.OpenAppData
import com.wellevex.nosdk.callback.OnOpenAppListener

class MainThreadOpenAppListener(private val listener: OnOpenAppListener?) : OnOpenAppListener {
    override fun onOpenAppData(data: OpenAppData) {
        val runnable = Runnable { listener?.onOpenAppData(data) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
