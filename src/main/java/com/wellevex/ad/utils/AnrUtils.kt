/*
 * Reports ad state to an ANR monitoring class without a compile-time dependency on it. One method
 * sets a static flag on that class by reflection. The other saves the ad now playing as JSON
 * through SpUtils under current_play_ad_info.
 */
package com.wellevex.ad.utils

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.wellevex.common.utils.SpUtils

class AnrUtils {

    companion object {

        @JvmStatic
        fun monitorAdInitDone() {
            try {
                val clz = Class.forName("com.wellevex.nosdk.anrcanary.AnrCanary")
                val field = clz.getDeclaredField("isAdSdkInit")
                field.isAccessible = true
                // The field is treated as static, so the target argument is ignored. If the class
                // or field is missing, the exception is swallowed and the call does nothing.
                field.setBoolean(clz, true)
            } catch (ex: Exception) {
            }
        }

        @JvmStatic
        fun updateAdCurrentInfo(
            context: Context,
            mediation: String,
            adapterName: String?,
            type: String,
            materialInfo: String?
        ) {
            try {
                val json = JSONObject()
                json.put("mediation", mediation)
                // Null adapter and material info become empty strings, so the JSON always carries
                // all four keys.
                json.put("adapter", adapterName ?: "")
                json.put("adtype", type)
                json.put("materialInfo", materialInfo ?: "")
                SpUtils.putString(context, "current_play_ad_info", json.toString())
            } catch (ex: Exception) {
            }
        }

    }
}
