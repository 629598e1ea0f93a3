/*
 * Wraps the caller's pending payment callback, so each result first clears PaymentManager's paying
 * flag and loading dialog. The result then goes to pm.pendingCallback once and the callback is
 * cleared, so a later result finds null and is dropped. Failures with code 10008 also show a
 * pending-transaction toast on the UI thread.
 */
package com.wellevex.nosdk.manager

import android.os.Bundle
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.common.utils.ToastUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.callback.SdkPaymentCallback
import com.wellevex.nosdk.utils.ResourceUtils2

/**
 * 支付结果转发器
 * 持有对 PaymentManager 的引用，清除支付中状态和 loading，
 * 将支付成功/失败回调转发给调用方后清空该回调。
 */
class PaymentResultForwarder(
    private val pm: PaymentManager
) : SdkPaymentCallback {

    private fun showTransactionPending(pm: PaymentManager) {
        ToastUtils.showToast(pm.activity, ResourceUtils2.getString(R.string.n_sdk_transaction_is_pending))
    }

    override fun onPaymentFailure(data: Bundle?, errorCode: Int, errorMessage: String?) {
        // The toast is posted, so it may appear after the callback below has already run.
        if (errorCode == 10008) {
            ThreadHelper.postUIThread { showTransactionPending(pm) }
        }
        pm.paying = false
        pm.hideLoadingDialog()
        pm.pendingCallback?.onPaymentFailure(data, errorCode, errorMessage)
        pm.pendingCallback = null
    }

    override fun onPaymentSuccess(data: Bundle?) {
        pm.paying = false
        pm.hideLoadingDialog()
        pm.pendingCallback?.onPaymentSuccess(data)
        pm.pendingCallback = null
    }
}
