/*
 * Forwards a consent-form result to the wrapped listener on the game main thread; the posted task
 * does nothing when that listener is null.
 */
package com.wellevex.ad.listener.impl

import com.wellevex.ad.listener.OnShowConsentResultListener
import com.wellevex.common.utils.ThreadHelper

class OnShowConsentResultListenerImpl(
    private val listener: OnShowConsentResultListener?
): OnShowConsentResultListener {
    override fun onCompleted(isSuccess: Boolean?, code: Int, msg: String?) {
        ThreadHelper.postGameMainThread {
            listener?.onCompleted(isSuccess, code, msg)
        }
    }
}
