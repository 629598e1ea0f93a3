/*
 * Bridges a raw HTTP text callback to the SDK's JSON callback. A transport failure, or a body
 * whose ResponseBean reports failure, goes to onFailure. A successful body passes its data object
 * to onSuccess. Each outcome is written to the network debug log together with the url.
 */
package com.wellevex.crosspromotion.network

import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.crosspromotion.bean.ResponseBean
import com.wellevex.network.HttpUtils

class CrossPromotionResponseCallback(
    private val url: String,
    private val callback: NetworkCallback,
) : HttpUtils.Callback {
    override fun onFailure(code: Int, msg: String) {
        // Callers always see code 1 for transport failures; the real HTTP code appears only in the
        // debug log.
        callback.onFailure(1, msg)
        DebugViewManager.logWithTime(
            LogType.NET_LOG,
            "CrossPromotionResponse\nUrl: $url, Failed: code = $code, msg = $msg"
        )
    }

    override fun onSuccess(content: String) {
        val respBean = ResponseBean.format(content)
        if (respBean.isSuccess()) {
            callback.onSuccess(respBean.data)
        } else {
            callback.onFailure(respBean.code, respBean.desc)
        }
        DebugViewManager.logWithTime(
            LogType.NET_LOG,
            "CrossPromotionResponse\nUrl: $url, Success: $content"
        )
    }
}
