/*
 * Builds the comma-joined payload string for an order from the SDK order id and a product's
 * pricing and environment. It falls back to the bare order id when the result is longer than 64
 * characters or any step throws. isPayload tells the two forms apart only by whether a comma is
 * present.
 */
package com.wellevex.nosdk.channel.pay.contact

import com.wellevex.common.env.EnvApiManager
import com.wellevex.common.env.Environment
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.GoodsInfo
import java.util.Locale

class PayloadUtils {

    companion object {

        fun buildPayload(sdkOrderId: String, subProductInfo: GoodsInfo): String {
            var payload: String = sdkOrderId
            try {
                // earnRate
                val localPrice = subProductInfo.priceAmountMicros / 1_000_000.0
                val earnRate = String.format(Locale.US, "%.2f", localPrice)
                // freePrice
                val pricingPhase = subProductInfo.discountInfo
                // With no discount, freePrice and freeCycle stay empty, which leaves adjacent
                // commas. A zero discount price is written as "0" rather than "0.00".
                val freePrice = if (pricingPhase == null) ""
                else pricingPhase.discountPriceMicros.let {
                    if (it == 0L) "0"
                    else String.format(Locale.US, "%.2f", it.div(1_000_000.0))
                }
                // freeCycle
                val freeCycle = if (pricingPhase == null) "" else pricingPhase.periodCount.toString()

                val currencyCode = subProductInfo.currencyCode

                var envValue = 1
                when (EnvApiManager.getCurrentEnv()) {
                    Environment.PREVIEW -> {
                        envValue = 2
                    }

                    Environment.QA1 -> {
                        envValue = 3
                    }

                    else -> {
                        envValue = 1
                    }
                }
                payload = "$sdkOrderId,$earnRate,$currencyCode,$freePrice,$envValue,$freeCycle"
                LogUtils.d("payload: $payload length = ${payload.length}")
                // An overlong payload is replaced by the order id alone and carries no pricing
                // fields.
                if (payload.length > 64) {
                    LogUtils.d("payload length > 64, use sdkOrderId as payload")
                    payload = sdkOrderId
                }
            } catch (e: Exception) {
                e.printStackTrace()
                payload = sdkOrderId
            }
            LogUtils.d("payload = $payload")
            return payload
        }

        fun isPayload(payload: String?): Boolean {
            return payload?.contains(",") == true
        }
    }
}
