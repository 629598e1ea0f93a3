/*
 * Loads store-backed goods for goodsIds: the server goods detail is parsed into GoodsInfo objects,
 * which are passed to the pay channel's queryProductDetails, and the store's list goes to
 * onSuccess as returned. Server and store failures call onFailed and log query_productinfo_fail,
 * and the success event reports the product ids the store did not return.
 */
package com.wellevex.nosdk.manager

import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.bean.GoodsInfo
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.channel.pay.PayQueryApi
import com.wellevex.nosdk.net.SuspendNetApi
import org.json.JSONObject

/**
 * Queries the server goods list for [goodsIds], then loads their store details and
 * passes the store result to [callback].
 */
internal suspend fun productListQueryAction(
  user: User,
  manager: PaymentManager,
  goodsIds: IntArray?,
  callback: OnSdkCallback<List<GoodsInfo>?>,
  paymentHelperImpl: PayQueryApi,
) {
  val payChannel = manager.payChannel
  // A null goodsIds is sent as an empty array, but the null itself is still passed to the event
  // builders.
  var res: ApiResult<*> = SuspendNetApi.queryGoodsDetail(user,payChannel.channelId , goodsIds ?: IntArray(0))
  if (!res.success) {
    callback.onFailed(res.code, res.message)
    if (res.code==10006){
      BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(false,payChannel,goodsIds, "Network error",res.code,"network error"))
    }else{
      BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(false,payChannel,goodsIds, "Server error",res.code,res.message))
    }
    return
  }
  try {
    val json = res.data as JSONObject?
    val jsonArray = json?.optJSONArray("data")
    if (jsonArray == null) {
      callback.onFailed(10003, "server data is null.")
      BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(false,payChannel,goodsIds, "Server error",res.code,"server return product list is null"))
      return
    }
    val goodsInfoList = GoodsInfo.fromJsonArray(jsonArray)
    val pIds=HashSet<String>()
    goodsInfoList.forEach {
      pIds.add(it.productId)
    }
    // This is kept because res is reassigned to the store result next, and a store code of -1 is
    // logged as a server-side empty list with this server code.
    val serverCode = res.code
    res = paymentHelperImpl.queryProductDetails(goodsInfoList)
    if (!res.success) {
      callback.onFailed(20000, res.message)
      if(res.code==-1){
        BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(false,payChannel,goodsIds, "Server error",serverCode,"server return product list is null"))
      }else{
        BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(false,payChannel,goodsIds, "Store problem",res.code,res.message))
      }
      return
    }
    val goodsList = res.data as List<GoodsInfo>?
    if (goodsList == null || goodsList.isEmpty()) {
      BiReporter.logSdkEventDefault("query_productinfo_fail", EventParams.factory.payGoodsResultParams(false,payChannel,goodsIds, "Store problem",res.code,res.message))
    } else {
      goodsList.forEach {
        pIds.remove(it.productId)
      }
      BiReporter.logSdkEventDefault("query_productinfo_suc", EventParams.factory.paySkuParams(false,payChannel,goodsIds, goodsList.size,pIds.toList()))
    }
    callback.onSuccess(goodsList)
  } catch (e: Exception) {
    e.printStackTrace()
    callback.onFailed(10003, e.message ?: "server data is invalid.")
  }
}
