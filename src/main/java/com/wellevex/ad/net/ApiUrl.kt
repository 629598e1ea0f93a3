package com.wellevex.ad.net

import com.wellevex.common.env.EnvApiManager

internal class ApiUrl {
    /**
     * Getters concatenate at call time, so reassigning baseUrl or segmentUrl redirects every later
     * request without rebuilding anything. The backend setting (EnvApiManager.pointAtBackend) is
     * applied to both.
     */
    companion object {
        // 广告服务地址
        @JvmStatic
        var baseUrl = "https://ads-sdk.example"

        //商业化乐园标签服务地址
        @JvmStatic
        var segmentUrl = "https://store-gate.example"

        // 广告初始化接口
        @JvmStatic
        fun getInitUrl(): String = EnvApiManager.pointAtBackend(baseUrl) + "/access/ads/info"

        // 广告配置接口
        @JvmStatic
        fun getAdConfigUrl(): String = EnvApiManager.pointAtBackend(baseUrl) + "/access/ads/startupConfig"

        //多广告位id接口
        @JvmStatic
        fun getMultiPlacementIDUrl(): String = EnvApiManager.pointAtBackend(baseUrl) + "/access/ads/multiPlacementID"

        //获取标签信息(商业化乐园)
        @JvmStatic
        fun getSegmentsUrl(): String = EnvApiManager.pointAtBackend(segmentUrl) + "/store/sdk/adssegment"

        //默认广告配置
        @JvmStatic
        fun getDefaultAdConfigUrl(): String = EnvApiManager.pointAtBackend(baseUrl) + "/access/ads/default"
    }
}
