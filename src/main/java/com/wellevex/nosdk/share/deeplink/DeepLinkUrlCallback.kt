/*
 * Adapts a URL-only callback to the CreateDeeplinkData callback used by link creation. It forwards
 * failures unchanged and passes on only the URL from a success.
 */
package com.wellevex.nosdk.share.deeplink

import com.wellevex.nosdk.bean.CreateDeeplinkData
import com.wellevex.nosdk.callback.OnSdkCallback

class DeepLinkUrlCallback(private val callback: OnSdkCallback<String>?) : OnSdkCallback<CreateDeeplinkData> {

    override fun onFailed(code: Int, msg: String?) {
        callback?.onFailed(code, msg)
    }

    override fun onSuccess(data: CreateDeeplinkData) {
        callback?.onSuccess(data.deeplinkUrl)
    }

}
