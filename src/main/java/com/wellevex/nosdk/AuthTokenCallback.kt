/*
 * Turns an API response into a token result: a non-blank "webAuthToken" goes to onSuccess,
 * anything else fails with code 10003, and API failures pass straight through.
 */
package com.wellevex.nosdk

import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.net.SdkApi
import org.json.JSONObject

class AuthTokenCallback(private val callback: OnSdkCallback<String>) : SdkApi.ApiCallback {
    override fun onSuccess2(data: JSONObject?) {
        val token = data?.optString("webAuthToken")
        // A null response gives a null token and a missing key gives an empty string, so both fail
        // here.
        if (token.isNullOrBlank()) {
            LogUtils.d("Request success, but the auth token is null or blank.")
            callback.onFailed(10003, "Request success, but the auth token is null or blank.")
        } else {
            callback.onSuccess(token)
        }
    }

    override fun onFailure(code: Int, msg: String?) = callback.onFailed(code, msg)
}
