/*
 * Order query result parsed from server JSON: fromJson reads one object, and fromJsonArray builds
 * a list by calling it on each element. The server status code passes through ServerOrderStatus
 * and ResponseFormatter to become a local status.
 */
package com.wellevex.nosdk.bean

import com.wellevex.nosdk.constants.LocalOrderStatusCode
import com.wellevex.nosdk.constants.ServerOrderStatus
import com.wellevex.nosdk.utils.ResponseFormatter

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class QueryOrderInfo {

    var goodsId = 0
    var channelProductId = ""
    var channelId = 0
    var sdkOrderId = ""
    var sdkOrderStatus: LocalOrderStatusCode = LocalOrderStatusCode.ORDER_STATUS_INIT

    override fun toString(): String {
        return "QueryOrderInfo(goodsId=$goodsId, channelProductId='$channelProductId', channelId=$channelId, sdkOrderId='$sdkOrderId', sdkOrderState=$sdkOrderStatus)"
    }

    companion object {

        fun fromJson(data: JSONObject?): QueryOrderInfo? {
            if (data == null) {
                return null
            }
            // Only sdkOrderId, sdkOrderStatus and channelProductId are filled; goodsId and
            // channelId keep 0.
            val info = QueryOrderInfo()
            // A missing sn gives an empty string; a missing status reads as 0 before conversion.
            info.sdkOrderId = data.optString("sn")
            info.sdkOrderStatus = ResponseFormatter.toLocalOrderStatus(ServerOrderStatus.fromServerCode(data.optInt("status")))
            info.channelProductId = data.optString("productID", "")
            return info
        }

        fun fromJsonArray(jsonArray: JSONArray?): List<QueryOrderInfo>? {
            // Null or empty input gives null, not an empty list, so callers must check for null.
            if (jsonArray == null || jsonArray.length() == 0) {
                return null
            }
            val list = ArrayList<QueryOrderInfo>()
            val len = jsonArray.length()
            for (i in 0 until len) {
                // Elements that are not objects come back null and are skipped, so the list can be
                // shorter than the array.
                val info = fromJson(jsonArray.optJSONObject(i))
                if (info != null) {
                    list.add(info)
                }
            }
            return list
        }
    }
}
