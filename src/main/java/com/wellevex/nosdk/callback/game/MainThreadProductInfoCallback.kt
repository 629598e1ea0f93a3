/*
 * Relays the failure or success of a product-info query to the wrapped listener through Runnables
 * given to ThreadHelper.postGameMainThread.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.ProductInfo
import com.wellevex.nosdk.callback.OnQueryProductInfoCallback

class MainThreadProductInfoCallback(private val listener: OnQueryProductInfoCallback?) : OnQueryProductInfoCallback {
    override fun onFailure(code: Int, msg: String?) {
        val runnable = Runnable { listener?.onFailure(code, msg) }
        ThreadHelper.postGameMainThread(runnable)
    }

    /**
     * The list is typed MutableList<out ProductInfo>, so lists of ProductInfo subtypes are
     * accepted. A null list is forwarded as is.
     */
    override fun onSuccess(productInfoList: MutableList<out ProductInfo>?) {
        val runnable = Runnable { listener?.onSuccess(productInfoList) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
