package com.wellevex.nosdk

import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.net.SdkApi
import org.json.JSONObject

class TokenResponseCallback(private val callback: OnSdkCallback<String>) : SdkApi.ApiCallback {
    /**
     * A null response or a missing "token" key passes an empty string.
     */
    override fun onSuccess2(data: JSONObject?) = callback.onSuccess(data?.optString("token").orEmpty())

    override fun onFailure(code: Int, msg: String?) = callback.onFailed(code, msg)
}
