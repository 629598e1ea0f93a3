package com.wellevex.ad.log.bi

import com.wellevex.common.bi.OmniCommonBIManager

object BILogTrack {
    private const val TAG_ADS = "wellevex_ads_sdk"

    @JvmStatic
    fun init() {
        OmniCommonBIManager.addTagUploadAction(TAG_ADS, "sdk.adsdk")
    }

    @JvmStatic
    fun log(biEventName: String, biEventMap: Map<String, Any?>?) {
        val params = mutableMapOf<String, Any?>()
        // sdk_version is set before the caller's map is merged, so a "sdk_version" key in it
        // replaces it.
        params["sdk_version"] = "2.8.1"
        biEventMap?.run { params.putAll(biEventMap) }
        // The BI log writer takes null values (as JSON leaves them out).
        @Suppress("UNCHECKED_CAST")
        OmniCommonBIManager.logEvent(TAG_ADS, biEventName, params.toMap() as Map<String, Any>)
    }
}
