/*
 * Forwards payment results to a nullable delegate by posting each call to the game main thread
 * through ThreadHelper. Success and failure are posted even when the delegate is null, because the
 * null check happens only inside the posted task; in that case the task does nothing. The data
 * bundle, code and message are captured in the posted lambda and passed through unchanged.
 */
package com.wellevex.nosdk.callback.game

import android.os.Bundle
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.SdkPaymentCallback

class MainThreadPaymentCallback(
    private val delegate: SdkPaymentCallback?
) : SdkPaymentCallback {

    private val successRunnable: (Bundle?) -> Unit = { data ->
        notifyPaymentSuccess(data)
    }

    private val failureRunnable: (Bundle?, Int, String?) -> Unit = { data, code, msg ->
        notifyPaymentFailure(data, code, msg)
    }

    private fun notifyPaymentSuccess(data: Bundle?) {
        delegate?.onPaymentSuccess(data)
    }

    private fun notifyPaymentFailure(data: Bundle?, code: Int, msg: String?) {
        return delegate?.onPaymentFailure(data, code, msg) ?: Unit
    }

    override fun onPaymentFailure(data: Bundle?, code: Int, msg: String?) {
        ThreadHelper.postGameMainThread { failureRunnable(data, code, msg) }
    }

    override fun onPaymentSuccess(data: Bundle?) {
        ThreadHelper.postGameMainThread { successRunnable(data) }
    }
}
