/*
 * Joins a goods entry defined by the server (ids, payment type) with price data from Google Play
 * Billing, then turns the result back into JSON. fromJsonArray builds entries holding only the ids
 * and payment type. Then updateFromSkuDetails or updateFromProductDetails fills in title, price,
 * currency and an optional DiscountInfo. toJsonArray writes the combined entries, and
 * DiscountInfo.toJson turns the billing period string into a unit code and a count. Price fields
 * stay empty or zero until an update method has run.
 */
package com.wellevex.nosdk.bean

import com.alibaba.fastjson.JSON
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.wellevex.common.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Currency
import java.util.Locale

/**
 * Only the id and payment fields can be set from outside; every other field is set only inside
 * this class.
 */
class GoodsInfo {
    var goodsId = 0L //商品ID
    var groupId: String = "" //分组 id
    var productId: String = "" //商品唯一 id
    var payment: String = "" //支付类型
    var title: String = ""
        private set
    var description: String = ""
        private set
    var price: String = ""
        private set
    var priceAmountMicros: Long = 0
        private set
    var currencyCode: String = ""
        private set
    var currencySymbol: String = ""
        private set
    var skuDetails: SkuDetails? = null
        private set
    var productDetails: ProductDetails? = null
        private set
    var offerDetails: ProductDetails.SubscriptionOfferDetails? = null
        private set
    var discountInfo: DiscountInfo? = null
        private set


    /**
     * Copies price, currency, title and description from the legacy SkuDetails. A null argument
     * clears skuDetails but keeps all values copied earlier.
     */
    fun updateFromSkuDetails(skuDetails: SkuDetails?) {
        this.skuDetails = skuDetails
        if (skuDetails == null) return
        price = skuDetails.price
        priceAmountMicros = skuDetails.priceAmountMicros
        currencyCode = skuDetails.priceCurrencyCode
        // createDiscountFromSku returns null when there is neither a trial nor an introductory
        // price, so any earlier discount is cleared.
        discountInfo = createDiscountFromSku(skuDetails)
        title = skuDetails.title
        description = skuDetails.description
        try {
            // Currency.getInstance throws for an unknown code; the exception is only printed and
            // the previous symbol is kept.
            val currency = Currency.getInstance(currencyCode)
            currencySymbol = currency.symbol
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes title and description from the product and prices from the phases of the chosen offer.
     * When the offer is null or has no phases, the method returns before touching price, currency
     * or discountInfo, so those keep their earlier values.
     */
    fun updateFromProductDetails(
        productDetails: ProductDetails, offerDetails: ProductDetails.SubscriptionOfferDetails?
    ) {
        this.productDetails = productDetails
        this.offerDetails = offerDetails

        title = productDetails.title
        description = productDetails.description

        val pricingPhaseList: List<ProductDetails.PricingPhase>? = offerDetails?.pricingPhases?.pricingPhaseList

        val goodsMsg = "goodsID = $goodsId, groupID = $groupId, productID = $productId"
        if (pricingPhaseList.isNullOrEmpty()) {
            LogUtils.d("$goodsMsg, pricingPhaseList is empty")
            return
        }

        LogUtils.d("$goodsMsg, pricingPhaseList: " + JSON.toJSONString(pricingPhaseList))
        // With several phases, for example [free one week FINITE_RECURRING, 4.99 monthly
        // INFINITE_RECURRING], the discount comes from the last finite phase and the price from
        // the infinite phase.
        if (pricingPhaseList.size > 1) {
            LogUtils.d("$goodsMsg, 有优惠")
            // If no phase is FINITE_RECURRING, createDiscountFromPhase gets null and discountInfo
            // becomes null.
            discountInfo = createDiscountFromPhase(selectPricingPhase(pricingPhaseList, true))
            val pricingPhase = selectPricingPhase(pricingPhaseList, false)
            if (pricingPhase != null) {
                price = pricingPhase.formattedPrice
                priceAmountMicros = pricingPhase.priceAmountMicros
                currencyCode = pricingPhase.priceCurrencyCode
            }
        } else {
            // A single phase sets the price only; discountInfo is not reset here.
            LogUtils.d("$goodsMsg, 没有优惠")
            val pricingPhase = pricingPhaseList[0]
            price = pricingPhase.formattedPrice
            priceAmountMicros = pricingPhase.priceAmountMicros
            currencyCode = pricingPhase.priceCurrencyCode
        }

        try {
            val currency = Currency.getInstance(currencyCode)
            currencySymbol = currency.symbol
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * A free trial takes precedence. Its discount has one period set to the trial length, no
     * formatted price and zero micros, so toJson reports paymentMode 2. Otherwise a positive
     * introductory price produces a discount; in every other case the result is null.
     */
    private fun createDiscountFromSku(skuDetails: SkuDetails?): DiscountInfo? {
        if (skuDetails == null) return null
        val goodsMsg = "goodsID = $goodsId, groupID = $groupId, productID = $productId"
        if (skuDetails.freeTrialPeriod.isNotBlank()) {
            LogUtils.d("$goodsMsg, 免费试用")
            val sku = DiscountInfo()
            sku.periodCount = 1
            sku.period = skuDetails.freeTrialPeriod
            sku.currencyCode = skuDetails.priceCurrencyCode
            return sku
        }

        var discount: DiscountInfo? = null
        if (skuDetails.introductoryPriceAmountMicros > 0) {
            var discountPrice = ""
            try {
                // This ratio is only logged. For example, 990000 introductory micros over 1990000
                // gives about 49.7 %. The division is done in floating point, so a price of zero
                // produces Infinity or NaN instead of throwing.
                val amount = (skuDetails.introductoryPriceAmountMicros) * 100.0 / (skuDetails.priceAmountMicros) //折扣比例
                discountPrice = "$amount %"
            } catch (e: Exception) {
            }

            LogUtils.d("$goodsMsg, 有折扣：$discountPrice")
            discount = DiscountInfo()
            discount.periodCount = skuDetails.introductoryPriceCycles
            discount.period = skuDetails.introductoryPricePeriod
            discount.formattedPrice = skuDetails.introductoryPrice
            discount.discountPriceMicros = skuDetails.introductoryPriceAmountMicros
            discount.currencyCode = skuDetails.priceCurrencyCode

        }
        return discount
    }

    /**
     * Copies cycle count, billing period and price from one pricing phase; a null phase gives
     * null.
     */
    private fun createDiscountFromPhase(freeDiscount: ProductDetails.PricingPhase?): DiscountInfo? {
        if (freeDiscount == null) return null
        val discount = DiscountInfo()
        discount.periodCount = freeDiscount.billingCycleCount
        discount.period = freeDiscount.billingPeriod
        discount.formattedPrice = freeDiscount.formattedPrice
        discount.discountPriceMicros = freeDiscount.priceAmountMicros
        discount.currencyCode = freeDiscount.priceCurrencyCode
        return discount
    }


    /**
     * @param isFreeDiscount 选出优惠的pricingPhase
     */
    private fun selectPricingPhase(
        pricingPhaseList: List<ProductDetails.PricingPhase>, isFreeDiscount: Boolean
    ): ProductDetails.PricingPhase? {
        // Discount mode returns the last FINITE_RECURRING phase, or null if there is none.
        if (isFreeDiscount) {
            return pricingPhaseList.lastOrNull {
                it.recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING
            }
        }

        // 返回正常计费 pricingPhase
        // 否则返回最后一个 pricingPhase
        return pricingPhaseList.lastOrNull {
            // A phase matches only if it recurs infinitely and its cycle count is 0. If none
            // matches, the last phase is used, which is null only for an empty list.
            it.billingCycleCount == 0 && it.recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING
        } ?: pricingPhaseList.lastOrNull()
    }

    /**
     * Describes one trial or introductory phase and converts it into the JSON fields toJson emits.
     * The period is read as a string such as P1W, P3M or P2W3D.
     */
    class DiscountInfo {
        var periodCount: Int = 0   //折扣价格计费周期数量
        var period = ""    //折扣时间
        var formattedPrice: String = "" // 带有对应货币符号的本地化格式化后的价格
        var discountPriceMicros: Long = 0L   //折扣价格（微单位）
        var currencyCode: String = "" // 价格货币类型


        private val unitCode: Int
            get() {
                // Only the last character of the period sets the unit: P1W gives 1, P3M gives 2,
                // P1Y gives 3, and a period ending in D gives 0. An empty period makes last()
                // throw.
                return when (period.last()) {
                    'W' -> 1 //weeks
                    'M' -> 2 //months
                    'Y' -> 3 //years
                    else -> 0
                }
            }

        /**
         *
         * @return 2-晚付方式（免费优惠期）；0-其他
         */
        private val paymentMode: Int
            get() {
                // Zero micros, as in a free trial, gives mode 2; any paid discount gives 0.
                return if (discountPriceMicros == 0L)
                    2 //晚付方式（免费优惠期）
                else
                    0
            }

        /**
         * 周期数量
         */
        private val numberOfUnits: Int
            get() {
                // Removes the first and last characters of the period: P3M becomes "3", giving 3.
                // P2W3D becomes "2W3", which is read as 2 weeks and 3 days, 2*7+3 = 17. Text that
                // is not a number throws NumberFormatException.
                val timePeriod = period.substring(1, period.length - 1)
                return if (timePeriod.contains("W")) {
                    LogUtils.d("getNumberOfUnits => $period")
                    val W = timePeriod.substring(0, timePeriod.indexOf('W'))
                    val D = timePeriod.substring(timePeriod.indexOf('W') + 1, timePeriod.length)
                    LogUtils.d("W: $W")
                    LogUtils.d("D: $D")
                    W.toInt() * 7 + D.toInt()
                } else {
                    timePeriod.toInt()
                }
            }

        /**
         * Any exception from the getters, such as an empty or malformed period, is printed and
         * gives null. toJsonArray then uses an empty object in its place.
         */
        fun toJson(): JSONObject? {
            try {
                val object0 = JSONObject()
                object0.put("numberOfPeriods", periodCount)
                object0.put("numberOfUnits", numberOfUnits)
                object0.put("symbolDiscountPrice", formattedPrice)
                object0.put("paymentMode", paymentMode)

                if (discountPriceMicros == 0L) {
                    object0.put("discountPrice", "0")
                } else {
                    // Converts micros to major units with two decimals. Locale.US keeps '.' as the
                    // separator, so 990000 becomes "0.99".
                    val priceValue = String.format(Locale.US, "%.2f", discountPriceMicros / 1000000.0)
                    object0.put("discountPrice", priceValue)
                }
                object0.put("unit", unitCode)
                return object0
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }


    companion object {
        /**
         * Reads only goodsID, groupID, productID and payment. With optLong and optString, a
         * missing key becomes 0 or an empty string.
         */
        fun fromJsonArray(jsonArray: JSONArray): List<GoodsInfo> {
            val list = ArrayList<GoodsInfo>(jsonArray.length())
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.optJSONObject(i)
                val goods = GoodsInfo()
                goods.goodsId = item.optLong("goodsID")
                goods.groupId = item.optString("groupID")
                goods.productId = item.optString("productID")
                goods.payment = item.optString("payment")
                list.add(goods)
            }
            return list
        }


        /**
         * A null list gives an empty array. An exception partway through stops the loop and
         * returns the entries already added.
         */
        fun toJsonArray(list: List<GoodsInfo>?): JSONArray {
            val arr = JSONArray()
            if (list == null) return arr
            try {
                for (obj in list) {
                    val jsonObject = JSONObject()
                    jsonObject.put("goodsID", obj.goodsId)
                    jsonObject.put("payment", obj.payment)
                    jsonObject.put("productID", obj.productId)
                    // For example, 4990000 micros becomes "4.99"; it stays "0.00" if no update
                    // method has run.
                    val valueStr = String.format(Locale.US,"%.2f", obj.priceAmountMicros / 1000000.0)
                    jsonObject.put("storePrice", valueStr)
                    jsonObject.put("currencyCode", obj.currencyCode)
                    jsonObject.put("currencySymbol", obj.currencySymbol)
                    jsonObject.put("title", obj.title)
                    jsonObject.put("description", obj.description)
                    jsonObject.put("extInfo", "")
                    jsonObject.put("symbolPrice", obj.price)
                    // The discountInfo key is always present, as an empty object when there is no
                    // discount or its conversion failed.
                    val discountObj = obj.discountInfo?.toJson() ?: JSONObject()
                    jsonObject.put("discountInfo", discountObj)
                    arr.put(jsonObject)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return arr
        }
    }
}
