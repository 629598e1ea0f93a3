/*
 * Relays each JSON string from a JS bridge call to the wrapped listener inside a Runnable given to
 * ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnOmniWebJsBridgeCallListener

class MainThreadJsBridgeCallListener(private val listener: OnOmniWebJsBridgeCallListener?) :
    OnOmniWebJsBridgeCallListener {
    override fun onJsCall(json: String) {
        val runnable = Runnable { listener?.onJsCall(json) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
