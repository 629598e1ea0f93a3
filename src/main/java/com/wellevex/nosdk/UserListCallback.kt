/*
 * Converts a typed goods-list result into one data response string: success passes true, "success"
 * and the list, which may be null, while failure passes false, the message or an empty string, and
 * no data.
 */
package com.wellevex.nosdk

import com.wellevex.nosdk.bean.GoodsInfo
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import com.wellevex.nosdk.utils.ResponseFormatter

class UserListCallback(private val callback: OnSdkSingleCallback<String>) : OnSdkCallback<List<GoodsInfo>?> {
    override fun onSuccess(data: List<GoodsInfo>?) = callback.onCallback(ResponseFormatter.buildDataResponse(true, "success", data))

    override fun onFailed(code: Int, msg: String?) = callback.onCallback(ResponseFormatter.buildDataResponse(false, msg ?: "", null))
}
