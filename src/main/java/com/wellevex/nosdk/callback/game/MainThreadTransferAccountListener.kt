/*
 * Relays the nullable account id of a transfer to the wrapped listener inside a Runnable given to
 * ThreadHelper.postGameMainThread, null included.
 */
package com.wellevex.nosdk.callback.game

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnTransferAccountListener

class MainThreadTransferAccountListener(private val listener: OnTransferAccountListener?) : OnTransferAccountListener {
    override fun onTransferAccount(accountId: String?) {
        val runnable = Runnable { listener?.onTransferAccount(accountId) }
        ThreadHelper.postGameMainThread(runnable)
    }
}
