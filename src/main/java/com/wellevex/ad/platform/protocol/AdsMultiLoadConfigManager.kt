/*
 * Holds, for each placement id, the list of placement ids to load concurrently when multi-load is
 * on for the current mediation. init seeds the map from a string cached in preferences, then
 * refreshes it from the server with up to three attempts. updateMediationMultiLoadEnableStatus
 * asks UserAdConfigManager whether the mediation allows multi-load and remembers the answer.
 * getAdMultiPlacementIDArray combines that flag with the map and otherwise falls back to the
 * single given id.
 */
package com.wellevex.ad.platform.protocol

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.listener.OnCallback
import com.wellevex.ad.net.ApiRequestManager
import com.wellevex.ad.utils.LogUtils
import com.wellevex.common.utils.SpUtils
import org.json.JSONObject

/**
 * 多并发广告管理
 */
internal object AdsMultiLoadConfigManager {

    /**
     * This suffix is appended to the mediation label to form the preferences key, so each
     * mediation keeps its own cached config.
     */
    private const val CacheConfigKey = "_multi_load_placement_ids"

    private var mediation: Mediation? = null
    private var multiPlacementIDMap: HashMap<String, Array<String>>? = null
    private var multiLoadIsOpen: Boolean? = null
    private var canCheckMultiLoadOpenStatus = false

    @JvmStatic
    fun init(context: Context, mediation: Mediation) {
        // When the game disables multi-load, mediation stays null and lookups return only the
        // requested id.
        if(!AdConfig.getInstance().isEnableMultiAdLoad) {
            LogUtils.d("game disable multi ad load")
            return
        }

        this.mediation = mediation
        SpUtils.getString(context, mediation.label + CacheConfigKey).let { placementIDStr ->
            if(!placementIDStr.isNullOrBlank()) {
                // 解析缓存
                LogUtils.d("parse cache multiPlacementID config: $placementIDStr")
                // A cached string that fails to parse yields an empty map rather than null.
                multiPlacementIDMap = try {
                    JSON.parseObject(placementIDStr, object : TypeReference<HashMap<String, Array<String>>>() {})
                }catch (ex: Exception) {
                    HashMap()
                }
            }
        }

        // 获取服务端配置
        fetchMultiPlacementIDConfig(context, mediation.label, object : OnCallback<JSONObject> {
            override fun onSuccess(data: JSONObject?) {
                LogUtils.d("fetchMultiPlacementIDConfig success: $data")
                val placementIDsConfig = data?.optString("placementIDs")
                // The raw string is cached before it is parsed. A missing placementIDs field
                // therefore stores an empty string, and the next init skips the cache.
                SpUtils.putString(context, mediation.label + CacheConfigKey, placementIDsConfig ?: "")
                LogUtils.d("placementIDsConfig = $placementIDsConfig")
                // A blank server config empties the map, and an unparsable one sets it to null; in
                // both cases lookups fall back to the single id.
                if(!placementIDsConfig.isNullOrBlank()) {
                    multiPlacementIDMap = try {
                        JSON.parseObject(placementIDsConfig, object : TypeReference<HashMap<String, Array<String>>>() {})
                    }catch (ex: Exception) {
                        null
                    }
                }else {
                    multiPlacementIDMap?.clear()
                }
            }

            override fun onFailed(code: Int, msg: String) {
                LogUtils.d("fetchMultiPlacementIDConfig fail: $msg")
            }
        })
    }

    private fun fetchMultiPlacementIDConfig(context: Context, mediation: String,
                                            onCallback: OnCallback<JSONObject>, time: Int = 0) {
        val t = time + 1
        LogUtils.d("fetchMultiPlacementIDConfig, time = $t")
        ApiRequestManager.getMultiPlacementIDConfig(context, mediation, object: OnCallback<JSONObject> {
            override fun onSuccess(data: JSONObject?) {
                onCallback.onSuccess(data)
            }

            override fun onFailed(code: Int, msg: String) {
                // t counts attempts. Failures on attempts 1 and 2 trigger a retry, and the failure
                // on attempt 3 is reported, so at most three requests are made.
                if(t == 3) {
                    onCallback.onFailed(code ,msg)
                }else {
                    fetchMultiPlacementIDConfig(context, mediation, onCallback, t)
                }
            }
        })
    }

    @JvmStatic
    fun updateMediationMultiLoadEnableStatus() {
        canCheckMultiLoadOpenStatus = true
        mediation?.let {
            multiLoadIsOpen = UserAdConfigManager.isMediationEnableMultiLoad(it)
            LogUtils.d("updateMediationMultiLoadEnableStatus => $multiLoadIsOpen")
        }
    }

    @JvmStatic
    fun getAdMultiPlacementIDArray(placementID: String): Array<String> {
        if(AdConfig.getInstance().isEnableMultiAdLoad) {
            var loadIsOpen = multiLoadIsOpen
            // When the flag was never set, it is read from UserAdConfigManager. It is stored only
            // after updateMediationMultiLoadEnableStatus has run; before that, it is read again on
            // each call.
            if(loadIsOpen == null) {
                mediation?.let {
                    if (canCheckMultiLoadOpenStatus) {
                        loadIsOpen = UserAdConfigManager.isMediationEnableMultiLoad(it)
                        LogUtils.d("check multi load enable, $mediation, multiLoadIsOpen = $loadIsOpen")
                        multiLoadIsOpen = loadIsOpen
                    } else {
                        loadIsOpen = UserAdConfigManager.isMediationEnableMultiLoad(it)
                        LogUtils.d("use last config, $mediation, multiLoadIsOpen = $loadIsOpen")
                    }
                }
            }

            // A configured but empty array also falls back to arrayOf(placementID).
            if (loadIsOpen == true) {
                multiPlacementIDMap?.get(placementID)?.let {
                    if(it.isNotEmpty()) return it
                }
            }
        }
        return arrayOf(placementID)
    }
}
