/*
 * Builds, signs and posts the SDK's backend requests. Each request path first runs
 * checkCommonParam, which caches the package name and UDID and then continues on a worker thread.
 * There createCommonRequestData assembles the shared fields and the caller's fields are merged in.
 * getSign then computes an HMAC-SHA256 over that map's JSON with the game key, and post sends the
 * request with the signature in the Nosdk-Sign header. HandlerHttpCallback parses each response
 * into a ResponseBean, routes it to onSuccess or onFailure, and mirrors both request and response
 * into the debug view log.
 */
package com.wellevex.ad.net

import android.content.Context
import com.wellevex.ad.listener.OnCallback
import com.wellevex.ad.utils.LogUtils
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.common.utils.UDIDUtils
import com.wellevex.network.HttpUtils
import com.wellevex.nosdk.config.GameConfig
import org.json.JSONObject
import java.util.Locale

class ApiRequestManager {
    companion object {
        /**
         * Stays empty until the first UDIDUtils callback, so calling createCommonRequestData
         * directly before then sends an empty udid.
         */
        private var udid: String = ""
        private var packageName = ""

        @JvmStatic
        fun createCommonRequestData(context: Context): MutableMap<String, Any?> {
            return mutableMapOf<String, Any?>().apply {
                put("gameID", GameConfig.gameId)
                put("platform", "ANDROID")
                put("lang", getLanguage())
                put("udid", udid)
                // substringBefore returns the whole string when it has no '-', so "2.8.1" is sent
                // as is. A value like "2.8.1-rc" would become "2.8.1".
                put("sv", "2.8.1".substringBefore('-'))
                put("dmodel", DeviceUtils.getDeviceModel())
                put("dbrand", DeviceUtils.getDeviceBrand())
                put("sysVer", DeviceUtils.getSystemVersion())
                put("country",SpUtils.getString(context, "country"))
                // This is in seconds, not milliseconds. For example, 1700000000123 ms becomes
                // 1700000000.
                put("time", System.currentTimeMillis() / 1000)
                put("pk", packageName)
            }
        }

        private fun getLanguage(): String {
            val locale = Locale.getDefault()
            // Only zh with country CN maps to "zh". Any other Chinese locale, including zh-TW or
            // zh with no country, maps to "zh-Hant". Every other locale sends just its language
            // code, so en-US gives "en".
            return when {
                locale.language == "zh" && locale.country == "CN" -> {
                    "zh"
                }

                locale.language == "zh" -> {
                    "zh-Hant"
                }

                else -> {
                    locale.language
                }
            }
        }

        // Resolves package name and UDID once, then runs the callback on a worker thread
        private fun checkCommonParam(context: Context, completeCallback: () -> Unit) {
            if (packageName.isBlank()) {
                packageName = context.packageName
            }
            // The UDID is fetched whenever udid is still blank, which includes when a fetch
            // returned blank. Once a non-blank value is cached, later calls go straight to the
            // worker thread.
            if (udid.isBlank()) {
                UDIDUtils.getUDID(context) {
                    udid = it
                    // Posting here means the completion always runs on a worker thread, whichever
                    // thread delivered the UDID.
                    ThreadHelper.postWorkThread {
                        completeCallback.invoke()
                    }
                }
            } else {
                ThreadHelper.postWorkThread {
                    completeCallback.invoke()
                }
            }
        }

        /**
         * The signature covers the JSON of the exact map passed in. Callers must therefore merge
         * every body field before calling this, or the posted body and the signature will differ.
         */
        private fun getSign(params: Map<String, Any?>): String {
            val jsonObj = JSONObject(params)
            val key = GameConfig.gameKey
            return SecurityUtils.HMAC_SHA256(key, jsonObj.toString())
        }

        @JvmStatic
        fun post(
            url: String,
            header: Map<String, String>,
            param: Map<String, Any?>,
            callback: RequestCallback?
        ) {
            HttpUtils.post(url, header, param, HandlerHttpCallback(url, callback), false)
            DebugViewManager.logWithTime(
                LogType.NET_LOG,
                "WellevexAdsRequest\nUrl: $url\nParams: $param"
            )
        }

        private class HandlerHttpCallback(
            private val url: String,
            private val callback: RequestCallback?
        ) :
            HttpUtils.Callback {
            override fun onSuccess(content: String) {
                // A response delivered over HTTP can still be a business failure. In that case the
                // bean's own code and desc are passed to onFailure.
                val bean = ResponseBean.format(content)
                if (bean.isSuccess()) {
                    callback?.onSuccess(bean.data)
                } else {
                    callback?.onFailure(bean.code, bean.desc)
                }
                DebugViewManager.logWithTime(
                    LogType.NET_LOG,
                    "WellevexAdsResponse\nUrl: $url, Success: $content"
                )
            }

            override fun onFailure(code: Int, msg: String) {
                // Transport failures always report -1 to the caller, and the HTTP code appears
                // only in the debug log.
                callback?.onFailure(-1, msg)
                DebugViewManager.logWithTime(
                    LogType.NET_LOG,
                    "WellevexAdsResponse\nUrl: $url, Failed: code = $code, msg = $msg"
                )
            }
        }

        @JvmStatic
        fun requestWithCommonParam(
            context: Context,
            url: String,
            param: Map<String, Any?>?,
            header: Map<String, String>?,
            callback: RequestCallback?
        ) {
            checkCommonParam(context) {
                val commonParams = createCommonRequestData(context)
                // Caller params overwrite common fields with the same key. For example, a caller
                // "lang" replaces the locale value. The merge happens before signing, so the
                // signature covers the final values.
                if (param?.isNotEmpty() == true) {
                    commonParams.putAll(param)
                }
                val headerMap = mutableMapOf<String, String>().apply {
                    put("Nosdk-Sign", getSign(commonParams))
                }
                // Caller headers are added after the signature is computed, so a caller-supplied
                // Nosdk-Sign replaces the computed one.
                if (header?.isNotEmpty() == true) {
                    headerMap.putAll(header)
                }
                post(url, headerMap, commonParams, callback)
            }
        }

        @JvmStatic
        fun initRequest(context: Context, mediation: String, onCallback: OnCallback<JSONObject?>) {
            checkCommonParam(context) {
                LogUtils.d("initRequest")
                val requestBody = createCommonRequestData(context)
                // mediation is added before signing so that it is included in the signed body.
                requestBody["mediation"] = mediation
                val header = mutableMapOf<String, String>().apply {
                    put("Nosdk-Sign", getSign(requestBody))
                }
                post(ApiUrl.getInitUrl(), header, requestBody, object : RequestCallback {
                    override fun onSuccess(data: JSONObject?) {
                        LogUtils.d("init request success. $data")
                        onCallback.onSuccess(data)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        LogUtils.e("init request failed. msg = $msg")
                        onCallback.onFailed(code, msg)
                    }
                })
            }
        }

        @JvmStatic
        fun getAdConfigRequest(
            context: Context,
            body: Map<String, Any?>,
            onCallback: OnCallback<JSONObject?>
        ) {
            checkCommonParam(context) {
                LogUtils.d("getAdConfigRequest")
                val requestBody = createCommonRequestData(context)
                // body overwrites any common field with the same key, and the merge happens before
                // the signature is computed.
                requestBody.putAll(body)
                val header = mutableMapOf<String, String>().apply {
                    put("Nosdk-Sign", getSign(requestBody))
                    // Among these requests, only this one sets Content-Type explicitly.
                    put("Content-Type", "application/json")
                }
                post(ApiUrl.getAdConfigUrl(), header, requestBody, object : RequestCallback {
                    override fun onSuccess(data: JSONObject?) {
                        LogUtils.d("getAdConfigRequest success. $data")
                        onCallback.onSuccess(data)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        LogUtils.e("getAdConfigRequest failed. msg = $msg")
                        onCallback.onFailed(code, msg)
                    }
                })
            }
        }

        @JvmStatic
        fun getMultiPlacementIDConfig(
            context: Context,
            mediation: String,
            onCallback: OnCallback<JSONObject>
        ) {
            checkCommonParam(context) {
                LogUtils.d("getMultiPlacementID config")
                val requestBody = createCommonRequestData(context)
                // As in initRequest, mediation is set before signing.
                requestBody["mediation"] = mediation
                val header = mutableMapOf<String, String>().apply {
                    put("Nosdk-Sign", getSign(requestBody))
                }
                post(ApiUrl.getMultiPlacementIDUrl(), header, requestBody, object : RequestCallback {
                    override fun onSuccess(data: JSONObject?) {
                        LogUtils.d("getMultiPlacementIDConfig success: $data")
                        onCallback.onSuccess(data)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        LogUtils.d("getMultiPlacementIDConfig fail: $msg")
                        onCallback.onFailed(code, msg)
                    }
                })
            }
        }

        @JvmStatic
        fun getAdsSegments(
            context: Context,
            accountId: String,
            mediation: String,
            requestCallback: RequestCallback
        ) {
            // Through requestWithCommonParam these fields are merged into the common fields,
            // signed and posted with no extra headers.
            val commonParams = mutableMapOf<String, Any?>().apply {
                put("aid", accountId)
                put("mediation", mediation)
            }
            requestWithCommonParam(
                context,
                ApiUrl.getSegmentsUrl(),
                commonParams,
                null,
                requestCallback
            )
        }

        @JvmStatic
        fun getDefaultAdConfig(context: Context, requestCallback: RequestCallback) {
            val commonParams = mutableMapOf<String, Any?>().apply {
                // The value is resolved from the current configuration at call time, so the same
                // device can send "landscape" or "portrait" depending on its orientation.
                put(
                    "orientation",
                    if (DeviceUtils.isLandscape(context)) "landscape" else "portrait"
                )
            }
            requestWithCommonParam(
                context,
                ApiUrl.getDefaultAdConfigUrl(),
                commonParams,
                null,
                requestCallback
            )
        }
    }

}
