/*
 * Fetches the Google Play Billing country code for store configuration and keeps it for the life
 * of the process. A non-null cachedConfig short-circuits every later call. billingFailed makes
 * later calls fail at once with the stored message. One GoogleBillingHelper is created lazily and
 * reused. Only games whose pay channel is Google Billing are served.
 */
package com.wellevex.nosdk.manager

import com.android.billingclient.api.BillingConfig
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.OnTimeoutSdkCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.pay.helper.GoogleBillingHelper
import com.wellevex.nosdk.config.GameConfig
import java.util.concurrent.TimeUnit

object PayConfigManager {
    private var cachedConfig: String? = null
    private var billingFailed: Boolean? = null
    private var failureMessage: String = ""
    private var billingHelper: GoogleBillingHelper? = null

    @JvmStatic
    fun getPayStoreConfig(callback: OnSdkCallback<String>) {
        if (GameConfig.payChannel != ChannelType.PAY_GOOGLE_BILLING) {
            callback.onFailed(40000, "The channel is not support")
            return
        }

        val config = cachedConfig
        // Any cached value is returned as success, including the "" stored after a blank result or
        // a timeout.
        if (null != config) {
            LogUtils.d("getPayStoreConfig use cache => $config")
            callback.onSuccess(config)
            return
        }

        // This flag is set only when a failure maps to 40000; after that, no further connection is
        // attempted.
        if (billingFailed == true) {
            callback.onFailed(40000, failureMessage)
            return
        }

        if (billingHelper == null) {
            val context = OmniSdkApiManager.getAppContext()
            if (context == null) {
                callback.onFailed(10003, "Make sure call OmniSdkApiManager.onAppCreate")
                return
            }
            billingHelper = GoogleBillingHelper(context)
        }

        // The callback has a 10-second limit; on timeout, handleTimeout reports success with an
        // empty code.
        billingHelper?.connect( object : OnTimeoutSdkCallback<BillingConfig?>(10, TimeUnit.SECONDS) {
            override fun handleSuccess(result: BillingConfig?) {
                val countryCode = result?.countryCode ?: ""
                cachedConfig = countryCode
                if (countryCode.isNotBlank()) {
                    callback.onSuccess(countryCode)
                } else {
                    callback.onFailed(10003, "getBillingConfig success, but countryCode is null")
                }
            }

            override fun handleFailed(code: Int, msg: String?) {
                // Maps -2 to 40000, -1 to 40001 and 3 to 10027; any other code, for example 5, is
                // passed on unchanged.
                var sdkCode = code
                //将支付渠道的错误码转换为sdk错误码
                when (code) {
                    -2 -> {
                        sdkCode = 40000
                    }
                    -1 -> {
                        sdkCode = 40001
                    }
                    3 -> {
                        sdkCode = 10027
                    }
                }

                if (sdkCode == 40000) {
                    billingFailed = true
                    failureMessage = msg ?: ""
                }
                callback.onFailed(sdkCode, msg)
            }

            override fun handleTimeout() {
                LogUtils.e("getBillingConfig timeout")
                // Caching "" makes later calls return "" at once instead of trying the connection
                // again.
                cachedConfig = ""
                callback.onSuccess("")//超时按空国家码返回
            }
        })
    }
}
