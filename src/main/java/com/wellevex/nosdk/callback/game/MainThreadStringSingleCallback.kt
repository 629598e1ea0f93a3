/*
 * Relays String data to the wrapped listener inside a Runnable given to
 * ThreadHelper.postGameMainThread. A null listener still gets a Runnable posted, which does
 * nothing.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnSdkSingleCallback

class MainThreadStringSingleCallback(private val listener: OnSdkSingleCallback<String>?) : OnSdkSingleCallback<String> {
    override fun onCallback(data: String) {
        val runnable = Runnable { listener?.onCallback(data) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
