/*
 * Relays two kinds of event to the wrapped listener, each through a Runnable given to
 * ThreadHelper.postGameMainThread. These are JS bridge calls, with their nullable Uri and
 * parameter map, and the web-close event.
 */
package com.wellevex.nosdk.callback.game

import android.net.Uri
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnOpenWebListener

class MainThreadOpenWebListener(private val listener: OnOpenWebListener?) : OnOpenWebListener {
    override fun onJsBridgeCall(uri: Uri?, param: MutableMap<String, String>?) {
        val runnable = Runnable { listener?.onJsBridgeCall(uri, param) }
        ThreadHelper.postGameMainThread(runnable)

    }

    override fun onWebClose() {
        val runnable = Runnable { listener?.onWebClose() }
        ThreadHelper.postGameMainThread(runnable)
    }
}
