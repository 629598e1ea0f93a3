/*
 * Forwards only the outcome of an API call: any success, whatever its payload, reports an empty
 * string, and failures pass through with their code and message.
 */
package com.wellevex.nosdk

import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.net.SdkApi
import org.json.JSONObject

class EmptyResponseCallback(private val callback: OnSdkCallback<String>) : SdkApi.ApiCallback {
    override fun onSuccess2(data: JSONObject?) = callback.onSuccess("")

    override fun onFailure(code: Int, msg: String?) = callback.onFailed(code, msg)
}
