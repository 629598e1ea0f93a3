/*
 * Formats every API outcome as a list response string: success passes the data with an empty
 * message, and failure passes null data with the message, or an empty string if there is none.
 */
package com.wellevex.nosdk

import com.wellevex.nosdk.callback.OnSdkSingleCallback
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.utils.ResponseFormatter
import org.json.JSONObject

class StringResponseCallback(private val callback: OnSdkSingleCallback<String>) : SdkApi.ApiCallback {
    override fun onSuccess2(data: JSONObject?) = callback.onCallback(ResponseFormatter.buildListResponse(data, ""))

    override fun onFailure(code: Int, msg: String?) = callback.onCallback(ResponseFormatter.buildListResponse(null, msg ?: ""))
}
