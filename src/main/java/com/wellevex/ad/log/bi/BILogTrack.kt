package com.wellevex.ad.log.bi

import com.wellevex.common.bi.OmniCommonBIManager

object BILogTrack {
    private const val TAG_ADS = "wellevex_ads_sdk"

    @JvmStatic
    fun init() {
        OmniCommonBIManager.addTagUploadAction(TAG_ADS, "sdk.adsdk")
    }

    @JvmStatic
    fun log(logType: String, data: Map<String, Any?>?) {
        val params = mutableMapOf<String, Any?>()
        // sdk_version is set before the caller's data is merged, so a "sdk_version" key in data
        // replaces it.
        params["sdk_version"] = "2.8.1"
        data?.run { params.putAll(data) }
        OmniCommonBIManager.logEvent(TAG_ADS, logType, params.toMap())
    }
}
