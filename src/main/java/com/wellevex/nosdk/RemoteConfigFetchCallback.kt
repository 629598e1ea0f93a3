/*
 * Relays a remote config fetch result to an optional string callback; unlike the activate
 * variants, its failure JSON carries only success false and the message, with no changed flag,
 * before the failure is logged as a BI event.
 */
package com.wellevex.nosdk

import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.callback.OnFirebaseRemoteConfigFetchAndActivateCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import org.json.JSONObject

class RemoteConfigFetchCallback(
    private val callback: OnSdkSingleCallback<String>?,
    private val params: MutableMap<String, Any>
) :
    OnFirebaseRemoteConfigFetchAndActivateCallback {
    override fun onSuccess(result: String) {
        callback?.onCallback(result)
    }

    override fun onFailed(msg: String) {
        val result = JSONObject().apply {
            put("success", false)
            put("msg", msg)
        }
        callback?.onCallback(result.toString())
        // Writes into the caller's map, so any msg key already there is overwritten.
        params["msg"] = msg
        BiReporter.logSdkEventDefault(
            "remoteconfig_fetch_fail",
            params
        )
    }
}
