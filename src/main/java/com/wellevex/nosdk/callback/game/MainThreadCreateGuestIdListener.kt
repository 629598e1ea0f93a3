/*
 * Relays onCreateGuestId to the wrapped listener via ThreadHelper.postGameMainThread. It hands
 * over the same OnSdkCallback reference it received, so the listener answers through that callback
 * itself.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnCreateGuestIdListener
import com.wellevex.nosdk.callback.OnSdkCallback

class MainThreadCreateGuestIdListener(private val listener: OnCreateGuestIdListener?) : OnCreateGuestIdListener {
    override fun onCreateGuestId(callback: OnSdkCallback<String>) {
        val runnable = Runnable { listener?.onCreateGuestId(callback) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
