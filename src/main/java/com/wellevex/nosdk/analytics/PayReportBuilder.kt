/*
 * Builds flat key-value maps that describe the steps of a payment flow for analytics reporting.
 * Every builder returns a new HashMap keyed by "step", filled from a ChannelType, an Order, a
 * PurchaseInfo or plain arguments. Some builders start from another builder's map and add keys:
 * buildRestoreOrderStep and buildOrderStatusStep extend buildOrderStep, and buildProductResultStep
 * extends buildChannelMsgStep, which extends buildStepForChannel. Optional numbers use -1 or null
 * to mean absent, and the key is then left out. The last four builders pass result codes through
 * fixed lookup tables before storing them, and the tables differ from builder to builder.
 */
package com.wellevex.nosdk.analytics

import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo
import com.wellevex.nosdk.data.database.table.Order
import org.json.JSONArray

/**
 * The class has no members of its own. Every builder lives in the companion, so callers use
 * PayReportBuilder.buildX or the companion name PayEventBuilder, with no instance needed and no
 * state kept between calls.
 */
class PayReportBuilder {
    companion object PayEventBuilder{
        fun buildChannelStep(step: String, payChannel: ChannelType, msg: String): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            info["pay_channel_id"] = payChannel.channelId
            info["msg"] = msg
            return info
        }

        /**
         * A spendTime of -1, the default, leaves out spend_time. Any other value is stored,
         * including 0 and other negatives.
         */
        fun buildGoodsStep(step: String, goodsId: Long, payChannel: ChannelType, msg: String, spendTime: Long = -1L): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            info["goods_id"] = goodsId
            info["pay_channel_id"] = payChannel.channelId
            info["msg"] = msg
            if (spendTime != -1L) {
                info["spend_time"] = spendTime
            }
            return info
        }

        fun buildCodeStep(step: String, code: Int): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            info["code"] = code
            return info
        }

        /**
         * Unlike buildGoodsStep, spendTime has no default here, so callers must pass -1 to leave
         * spend_time out. The code is always stored.
         */
        fun buildGoodsCodeStep(step: String, goodsId: Long, payChannel: ChannelType, code: Int, msg: String, spendTime: Long): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            info["goods_id"] = goodsId
            info["pay_channel_id"] = payChannel.channelId
            info["msg"] = msg
            info["code"] = code
            if (spendTime != -1L) {
                info["spend_time"] = spendTime
            }
            return info
        }

        /**
         * Order fields are copied as they are, except that null accountId, channelOrderId and
         * channelProductId become "". Those keys are therefore always present, so downstream
         * readers never see a missing id.
         */
        fun buildOrderStep(step: String, order: Order, msg: String, spendTime: Long = -1L, code: Int = -1): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            info["goods_id"] = order.gameGoodsId
            info["pay_channel_id"] = order.payChannelId
            info["sdk_order_id"] = order.orderId
            info["sdk_account_id"] = order.accountId ?: ""
            info["channel_order_id"] = order.channelOrderId ?: ""
            info["channel_product_id"] = order.channelProductId ?: ""
            
            // Stays "" when orderState is outside 0..4, so state 7 is reported as order_state ""
            // instead of failing.
            var orderState = ""
            when(order.orderState){
                0 ->{
                    orderState = "create"
                }
                1 ->{
                    orderState = "pay"
                }
                2 ->{
                    orderState = "consume"
                }
                3 ->{
                    orderState = "finish"
                }
                4 ->{
                    orderState = "pending"
                }
            }
            info["order_state"] = orderState
            info["msg"] = msg
            if (spendTime != -1L) {
                info["spend_time"] = spendTime
            }
            // Works like spendTime: the default -1 leaves out "code", so a real code of -1 cannot
            // be reported through this builder.
            if (code != -1) {
                info["code"] = code
            }
            return info
        }

        fun buildPurchaseStep(step: String, purchaseInfo: PurchaseInfo, msg: String): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            info["pay_channel_id"] = purchaseInfo.channel.channelId
            info["sdk_order_id"] = purchaseInfo.sdkOrderId
            info["sdk_account_id"] = purchaseInfo.sdkAccountId
            info["channel_order_id"] = purchaseInfo.channelOrderId
            info["channel_product_id"] = purchaseInfo.channelProductId
            info["msg"] = msg
            // Always 1 here. buildRestoreOrderStep instead takes the flag from its caller and can
            // report 0.
            info["is_restore"] = 1
            return info
        }

        fun buildRestoreOrderStep(step: String, order: Order, msg: String, isRestore: Boolean): MutableMap<String, Any?> {
            // Uses the defaults of buildOrderStep, so the result never has spend_time or code.
            // Only is_restore is added on top.
            val info = buildOrderStep(step, order, msg)
            info["is_restore"] = if (isRestore) 1 else 0
            return info
        }

        fun buildStepForChannel(step: String, payChannel: ChannelType): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            info["pay_channel_id"] = payChannel.channelId
            return info
        }
        
        fun buildChannelMsgStep(step: String, payChannel: ChannelType, msg: String): MutableMap<String, Any?> {
            val info = buildStepForChannel(step, payChannel)
            info["msg"] = msg
            return info
        }

        fun buildOrderStatusStep(step: String, order: Order, orderStatusCode: String, msg: String): MutableMap<String, Any?> {
            // The status code is stored as a String under "status_code", separate from the numeric
            // "code" key that other builders use.
            val info = buildOrderStep(step, order, msg)
            info["status_code"] = orderStatusCode
            return info
        }

        fun buildProductResultStep(step: String, payChannel: ChannelType, channelProductId: String, success: Boolean, spendTime: Long): MutableMap<String, Any?> {
            // The message is derived from the flag: true gives msg "success", false gives "fail".
            // spend_time is always stored, with no -1 check.
            val info = buildChannelMsgStep(step, payChannel, if (success) "success" else "fail")
            info["channel_product_id"] = channelProductId
            info["spend_time"] = spendTime
            return info
        }

        fun buildFeatureCodeStep(step: String, supportFeatureValue: Int): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            // The feature value goes under the same "code" key that buildCodeStep uses, so the two
            // results differ only by their step name.
            info["code"] = supportFeatureValue
            return info
        }

        fun buildMsgStep(step: String, msg: String): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            info["msg"] = msg
            return info
        }

        fun buildSdkInfoStep(step: String, addSdkInfo: Map<String, Any?>): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            // The map is stored as one nested value, not merged, so its entries stay under
            // add_omni_sdk_info.
            info["add_omni_sdk_info"] = addSdkInfo
            return info
        }

        /**
         * With a null order only "step" and whichever of addSdkInfo and msg are non-null are
         * present. accountId and channelProductId are stored without the empty-string fallback
         * that buildOrderStep applies; only channelOrderId gets it.
         */
        fun buildOrderInfoStep(step: String, order: Order?, addSdkInfo: Map<String, Any?>?, msg: String? = null): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            if (addSdkInfo != null) info["add_omni_sdk_info"] = addSdkInfo
            
            order?.let {
                info["sdk_order_id"] = it.orderId
                info["sdk_account_id"] = it.accountId
                info["channel_product_id"] = it.channelProductId
                info["channel_order_id"] = it.channelOrderId ?: ""
            }
            
            if (msg != null) info["msg"] = msg
            return info
        }

        fun buildAmazonPurchaseStep(step: String, amazonUserId: String, amazonUserMarket: String, purchasesInfo: PurchaseInfo, symbolPrice: String): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            info["sdk_order_id"] = purchasesInfo.sdkOrderId
            info["channel_product_id"] = purchasesInfo.channelProductId
            info["channel_order_id"] = purchasesInfo.channelOrderId
            
            // Store-specific values are nested under add_omni_sdk_info, the same key
            // buildSdkInfoStep writes. The top-level keys match the ids used elsewhere.
            val addSdkInfo = hashMapOf<String, Any?>()
            addSdkInfo["amazon_user_id"] = amazonUserId
            addSdkInfo["amazon_market"] = amazonUserMarket
            addSdkInfo["symbol_price"] = symbolPrice
            addSdkInfo["price"] = purchasesInfo.price
            info["add_omni_sdk_info"] = addSdkInfo
            return info
        }

        /**
         * Copies the same order ids as buildOrderStep but leaves out order_state. It always stores
         * code, and it checks only spendTime against -1.
         */
        fun buildOrderCodeStep(step: String, order: Order, code: Int, msg: String, spendTime: Long): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            info["goods_id"] = order.gameGoodsId
            info["pay_channel_id"] = order.payChannelId
            info["sdk_order_id"] = order.orderId
            info["sdk_account_id"] = order.accountId ?: ""
            info["channel_order_id"] = order.channelOrderId ?: ""
            info["channel_product_id"] = order.channelProductId ?: ""
            info["code"] = code
            info["msg"] = msg
            if (spendTime != -1L) {
                info["spend_time"] = spendTime
            }
            return info
        }

        fun buildSubProductIllegalStep(
            payChannel: ChannelType,
            goodsId: Long,
            channelProductId: String,
            msg: String
        ): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            // The step name is fixed here, so callers pass only the payload.
            info["step"] = "sub_product_illegal"
            info["goods_id"] = goodsId
            info["pay_channel_id"] = payChannel.channelId
            info["channel_product_id"] = channelProductId
            info["msg"] = msg
            return info
        }

        fun buildActionStep(
            step: String,
            action: String,
            spendTime: Long? = null,
            msg: String? = null
        ): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            // pay_channel_id is always the Google billing channel, whatever flow calls this
            // builder.
            info["pay_channel_id"] = ChannelType.PAY_GOOGLE_BILLING.channelId
            info["action"] = action
            if (spendTime != null) info["spend_time"] = spendTime
            if (msg != null) info["msg"] = msg
            return info
        }

        fun buildGoodsIdsStep(
            step: String,
            goodsIds: IntArray?,
            storeCountry: String,
            code: Int? = null,
            msg: String? = null
        ): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            // A null goodsIds becomes an empty JSON array. The key is "goodsid", not the
            // "goods_id" used by the order builders.
            info["goodsid"] = JSONArray(goodsIds ?: emptyArray<Int>())
            info["store_country"] = storeCountry
            if (code != null) {
                // Translate SDK result codes into report codes
                val buvCode = when (code) {
                    10001 -> 10001
                    10011 -> 10005
                    40000 -> 10033
                    10006 -> 10011
                    else -> code
                }
                info["code"] = buvCode
            }
            if (msg != null) info["msg"] = msg
            return info
        }

        fun buildRechargeStep(
            step: String,
            goodsId: String?,
            serverId: String?,
            gameProductId: String?,
            extInfo: String?,
            webPayUrl: String?,
            code: Int? = null,
            msg: String? = null
        ): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = step
            // Each null string becomes "", so the recharge keys are always present.
            info["goodsid"] = goodsId ?: ""
            info["serverid"] = serverId ?: ""
            info["rechargeid"] = gameProductId ?: ""
            info["ext_info"] = extInfo ?: ""
            info["webpayurl"] = webPayUrl ?: ""
            if (code != null) {
                // Translate SDK result codes into report codes
                val buvCode = when (code) {
                    10001 -> 10001
                    10011 -> 10005
                    10000 -> 10012
                    40000 -> 10033
                    10008 -> 10010
                    10006 -> 10011
                    else -> code
                }
                info["code"] = buvCode
            }
            if (msg != null) info["msg"] = msg
            return info
        }

        fun buildOrderStatusQueryStep(
            orderId: String,
            status: Int,
            code: Int,
            msg: String
        ): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = "get_order_status"
            info["order_id"] = orderId
            info["status"] = status
            // Translate SDK result codes into report codes
            val buvCode = when (code) {
                10006 -> 10011
                10011 -> 10005
                50000 -> 20000
                else -> code
            }
            info["code"] = buvCode
            info["msg"] = msg
            return info
        }

        fun buildNotifyResultStep(
            orderId: String,
            code: Int,
            msg: String
        ): MutableMap<String, Any?> {
            val info = hashMapOf<String, Any?>()
            info["step"] = "notify_order_result"
            info["order_id"] = orderId
            // Translate SDK result codes into report codes
            val buvCode = when (code) {
                10000 -> 10012
                10001 -> 10001
                10006 -> 10011
                40000 -> 10033
                50000 -> 20000
                10008 -> 10010
                10009 -> 10006
                10010 -> 10000
                10011 -> 10005
                else -> code
            }
            info["code"] = buvCode
            info["msg"] = msg
            return info
        }
    }
}
