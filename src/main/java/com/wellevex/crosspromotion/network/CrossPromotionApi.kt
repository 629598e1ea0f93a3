/*
 * Builds signed POST requests to the ad server. commonParams gathers device, app and locale
 * fields, and each request adds its own fields. The whole map is serialized to JSON and signed
 * with HMAC-SHA256 using SdkConfig.secretKey, and the signature goes in a header. SdkConfig must
 * be filled before any call, because its values are read at request time.
 */
package com.wellevex.crosspromotion.network

import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.config.SdkConfig
import com.wellevex.crosspromotion.constant.ApiUrl
import com.wellevex.network.HttpUtils

import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

object CrossPromotionApi {

    fun commonParams(): HashMap<String, Any?> {
        val baseInfo = HashMap<String, Any?>()
        baseInfo["gameID"] = SdkConfig.gameId
        baseInfo["aid"] = SdkConfig.appId
        baseInfo["platform"] = "ANDROID"
        // zh_CN gives "zh", and zh with any other country, such as zh_TW, gives "zh-Hant". Other
        // locales send their bare language code, such as "fr". The starting value "en" is always
        // replaced.
        var lang = "en"
        with(Locale.getDefault()) {
            if (language == "zh") {
                lang = if (country == "CN")
                    "zh"
                else
                    "zh-Hant"
            } else {
                lang = language
            }
        }
        baseInfo["lang"] = lang
        baseInfo["udid"] = SdkConfig.udid
        // substringBefore keeps the whole string when it contains no hyphen.
        baseInfo["sv"] = "1.10.0".substringBefore('-')
        baseInfo["dmodel"] = DeviceUtils.getDeviceModel()
        baseInfo["sysVer"] = DeviceUtils.getSystemVersion()
        // This is Unix time in whole seconds, truncated by integer division.
        baseInfo["time"] = System.currentTimeMillis() / 1000
        return baseInfo
    }

    fun requestAd(type: Int, needIcon: Boolean, spaceId: Int, callback: NetworkCallback) {
        val baseInfo = commonParams()
        baseInfo["type"] = type
        baseInfo["needIcon"] = needIcon
        baseInfo["spaceId"] = spaceId
        val headers = hashMapOf<String, String>()
        // The signature covers the JSON text of the same map that is posted. A field added to
        // baseInfo after this point would be sent without being signed.
        val signString = JSONObject(baseInfo).toString()
        val sign = SecurityUtils.HMAC_SHA256(SdkConfig.secretKey, signString)
        headers["Nosdk-Sign"] = sign
        post(ApiUrl.requestAdUrl, headers, baseInfo, callback)
    }

    fun uploadAdAction(
        source: BaseAdSourceData,
        type: Int,
        callback: NetworkCallback
    ) {
        val baseInfo = commonParams()
        baseInfo["type"] = source.adType
        baseInfo["adsID"] = source.adId
        baseInfo["targetGameID"] = source.targetGameId
        baseInfo["actionType"] = type
        baseInfo["spaceId"] = source.spaceId
        val headers = hashMapOf<String, String>()
        val signString = JSONObject(baseInfo).toString()
        val sign = SecurityUtils.HMAC_SHA256(SdkConfig.secretKey, signString)
        headers["Nosdk-Sign"] = sign
        post(ApiUrl.uploadAdActionUrl, headers, baseInfo, callback)
    }

    fun post(
        url: String,
        headers: HashMap<String, String>,
        params: HashMap<String, Any?>,
        callback: NetworkCallback
    ) {
        HttpUtils.post(url, headers, params, CrossPromotionResponseCallback(url, callback))
        // This is logged after the request is handed to HttpUtils. The log shows all params but
        // not the signing header.
        DebugViewManager.logWithTime(LogType.NET_LOG, "CrossPromotionRequest\nUrl: $url\nParams: $params")
    }
}
