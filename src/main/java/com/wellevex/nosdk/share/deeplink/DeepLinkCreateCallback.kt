/*
 * Turns the server's reply to a create-deep-link request into a CreateDeeplinkData for the
 * caller's callback, then logs a success or failure analytics event. Missing JSON fields become
 * empty strings.
 */
package com.wellevex.nosdk.share.deeplink

import com.wellevex.nosdk.bean.CreateDeeplinkData
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.net.SdkApi
import org.json.JSONObject

class DeepLinkCreateCallback(private val callback: OnSdkCallback<CreateDeeplinkData>?) : SdkApi.ApiCallback {

    override fun onSuccess2(data: JSONObject?) {
        val deepLinkUrl = data?.optString("deepLinkUrl") ?: ""
        val linkID = data?.optString("linkID") ?: ""

        callback?.onSuccess(CreateDeeplinkData(deepLinkUrl, linkID))

        BiReporter.logSdkEventDefault(
            "deeplink_newlinksuccess",
            EventParams.factory.deepLinkParams(linkID)
        )
    }

    override fun onFailure(code: Int, msg: String?) {
        // The callback gets the raw code and a non-null message before reporting. The report gets
        // the remapped code and the message as received, which may be null.
        callback?.onFailed(code, msg ?: "")
        // 10006 is reported as -1
        val errorCode = if (code == 10006) -1 else code

        BiReporter.logSdkEventDefault(
            "deeplink_newlinkfail",
            EventParams.factory.resultParams(errorCode, msg)
        )
    }

}
