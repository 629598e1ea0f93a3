/*
 * Builds the product list for goodsIds in two stages: the server's goods status is parsed into
 * ProductInfo entries keyed by goods id, then their distinct product ids are sent to the pay
 * channel's queryProductDetails. Each store PayOrderInfo is merged into the ProductInfo whose
 * productID matches its productName, and only matched products reach onSuccess. Every failure path
 * calls onFailure once, logs query_productinfo_fail and returns.
 */
package com.wellevex.nosdk.manager

import com.wellevex.nosdk.bean.ProductInfo
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.callback.OnQueryProductInfoCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.pay.PayChannelApi
import com.wellevex.nosdk.channel.pay.contact.PayOrderInfo
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.net.SuspendNetApi
import org.json.JSONObject

/**
 * Queries the server product list for [goodsIds], then loads the store details of those
 * products and passes the merged [ProductInfo] list to [callback].
 */
internal suspend fun productInfoQueryAction(
  user : User,
  manager : PaymentManager,
  goodsIds: IntArray,
  callback: OnQueryProductInfoCallback,
  paymentHelperImpl: PayChannelApi,
  ) {
  val payChannel = manager.payChannel
  var result = SuspendNetApi.queryGoodsStatus(user, payChannel.channelId, goodsIds)
  if (!result.success) {
    callback.onFailure(result.code, result.message)
    // Code 10006 is logged as a network error with a fixed message, and any other code is logged
    // as a server error with the server's message.
    if (result.code==10006){
      BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(true,payChannel,goodsIds, "Network error",result.code,"network error"))
    }else{
      BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(true,payChannel,goodsIds, "Server error",result.code,result.message))
    }
    return
  }
  val json = result.data as JSONObject?
  val jArray = json?.optJSONArray("data")
  val productInfoMap = HashMap<Int, ProductInfo>()
  var productIds:List<String>?=null
  if (jArray != null) {
    val list = HashSet<String>()
    for (i in 0..jArray.length()) {
      val productInfo = ProductInfo.format(jArray.optJSONObject(i))
      if (productInfo != null) {
        // A repeated goodsID overwrites the earlier entry, while the HashSet keeps each productID
        // once, so two goods that share a product id cause a single store lookup.
        productInfoMap[productInfo.goodsID] = productInfo
        list.add(productInfo.productID)
      }
    }
    productIds=list.toList()
  }
  // This is reached both when the response has no data array and when no entry parsed, and in
  // either case the store is not queried.
  if (productIds==null|| productIds.isEmpty()){
    callback.onFailure(20001, "Game product list is null.")
    BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(true,payChannel,goodsIds, "Server error",result.code,"server return product list is null"))
    return
  }

  // the is true only for Google Billing with payConfig open, and it gates every pay_track event
  // below.
  var the = true
  the = the && (payChannel == ChannelType.PAY_GOOGLE_BILLING)
  the = the && SdkConfigHolder.payConfig.isOpen
  if (the) {
    BiReporter.logSdkEventDefault("pay_track", EventParams.factory.stepParams("query_currency"))
  }

  // Product ids the store did not return; found ones are removed below
  val productIdNotFound = ArrayList<String>(productIds)
  val r1 = paymentHelperImpl.queryProductDetails(productIds)
  if (!r1.success) {
    if (the) {
      BiReporter.logSdkEventDefault(
        "pay_track",
        EventParams.factory.stepResultParams("query_currency_fail",r1.code, r1.message)
      )
    }
    BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(true,payChannel,goodsIds, "Store problem",r1.code,r1.message))
    callback.onFailure(20000, r1.message)
    return
  }

  val orders = r1.data as List<PayOrderInfo>?
  if (orders == null || orders.isEmpty()){
    if (the) {
      BiReporter.logSdkEventDefault(
        "pay_track",
        EventParams.factory.stepResultParams("query_currency_fail",20001, "Game product list is null")
      )
    }
    BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(true,payChannel,goodsIds, "Store problem",r1.code,"store return product list is null"))
    callback.onFailure(20001, "Game product list is null.")
    return
  }

  if (the) {
    BiReporter.logSdkEventDefault(
      "pay_track",
      PayReportBuilder.buildMsgStep("query_currency_success", orders[0].accountId)
    )
  }
  // The first store result's accountId is used for both the success step event and the web pay
  // check.
  WebPayManager.checkWebPay(payChannel, user, orders[0].accountId)
  val goods = ArrayList<ProductInfo>()
  val map: MutableMap<String, PayOrderInfo> =
    HashMap<String, PayOrderInfo>(orders.size)
  for (orderInfo in orders) {
    // Store results are keyed by productName, which is matched against ProductInfo.productID
    // below, and each match is removed from productIdNotFound.
    map[orderInfo.productName]=orderInfo
    productIdNotFound.remove(orderInfo.productName)
  }

  // Products without a store match are dropped, and the list follows HashMap iteration order, not
  // the order of goodsIds. For example, goods 1 and 2 with store data only for the product of
  // goods 1 give a one-item list.
  for (entry in productInfoMap.entries) {
    val info = map[entry.value.productID]
    if (info != null) {
      entry.value.readInfo(info)
      goods.add(entry.value)
    }
  }
  // orders.size counts store results, so it can differ from goods.size.
  BiReporter.logSdkEventDefault("query_productinfo_suc", EventParams.factory.paySkuParams(true,payChannel,goodsIds, orders.size,productIdNotFound))
  callback.onSuccess(goods)
}
