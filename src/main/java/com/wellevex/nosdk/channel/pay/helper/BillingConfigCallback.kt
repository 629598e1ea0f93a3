/*
 * Connects a billing connection outcome to a billing-config fetch. When GoogleBillingHelper
 * reports a non-OK code, the SDK callback fails with -1. On OK, getBillingConfigAsync runs on the
 * helper's client and passes either the config or the billing error to that same callback.
 */
package com.wellevex.nosdk.channel.pay.helper

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.callback.OnSdkCallback

class BillingConfigCallback(
    private val callback: OnSdkCallback<BillingConfig?>,
    private val helper: GoogleBillingHelper
) : GoogleBillingHelper.ConnectionCallback {
    override fun onResult(responseCode: Int, msg: String) {
        // Connection failures report -1 instead of the billing code, so the real code appears only
        // inside the message text.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            callback.onFailed(-1, "Connect google billing failed, code=$responseCode, msg=$msg")
            return
        }
        val params = GetBillingConfigParams.newBuilder().build()
        helper.billingClient.getBillingConfigAsync(params) { result, config ->
            handleBillingConfig(helper, callback, result, config)
        }
    }
    
    private fun handleBillingConfig(
        helper: GoogleBillingHelper,
        callback: OnSdkCallback<BillingConfig?>,
        result: BillingResult,
        config: BillingConfig?
    ) {
        LogUtils.d("${helper.tag} getBillingConfigAsync, code=${result.responseCode}, msg=${result.debugMessage}, country=${config?.countryCode}")
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // The nullable config is passed on without a check, which is why the callback's type
            // allows null.
            callback.onSuccess(config)
        } else {
            callback.onFailed(result.responseCode, result.debugMessage)
        }
    }
}
