/*
 * Snapshots device details at construction. Identity comes from Build, screen metrics from
 * DeviceUtils, and language from the default locale. Property names are already snake_case, so
 * fastjson writes them unchanged.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

import android.content.Context
import android.os.Build
import com.alibaba.fastjson.JSONObject
import com.wellevex.common.utils.DeviceUtils
import java.util.Locale

class DeviceInfo(context: Context, data: JSONObject) {
    val manufacturer = Build.MANUFACTURER
    val brand = Build.BRAND
    val model = Build.MODEL
    val model_id = Build.ID
    val screen_width_pixels = DeviceUtils.getScreenWidth(context)
    val screen_height_pixels = DeviceUtils.getScreenHeight(context)
    val screen_density = DeviceUtils.getScreenDensity(context)

    val language = Locale.getDefault().language
    /**
     * toString gives the full locale tag, such as en_US, while language above gives only en.
     */
    val local = Locale.getDefault().toString()

    /**
     * fastjson's getLongValue returns 0 for a missing key, so absent figures are sent as zero
     * rather than failing.
     */
    val memory_size = data.getLongValue("memory_size")
    val free_memory: Long = data.getLongValue("free_memory")
    val storage_size: Long = data.getLongValue("storage_size")
    val free_storage: Long = data.getLongValue("free_storage")

}
