/*
 * Builds BI log records as JSON strings. createCommonData collects app and device fields into a
 * mutable map that callers can reuse. createBILog copies that map, adds the per-event extra data,
 * and then writes the type, time and unique id. Extra entries can override common fields but not
 * these last four keys.
 */
package com.wellevex.common.bi.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.wellevex.common.bi.constant.BILogKey
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.HarmonyUtils
import com.wellevex.common.utils.NetworkState
import com.wellevex.common.utils.NetworkStateManager
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * 此类用于创建一些公共数据
 */
class BILogCreator {
    companion object {
        @JvmStatic
        fun getNetStatusCode(status: NetworkState): Int {
            return when(status) {
                NetworkState.STATE_DISCONNECTED -> 0
                NetworkState.STATE_WIFI -> 1
                NetworkState.STATE_MOBILE -> 2
                NetworkState.STATE_UNKNOWN -> 3
            }
        }

        /**
         * 每个线程复用一个 DateFormat 实例
         */
        private val timeFormatThreadLocal = object : ThreadLocal<DateFormat>() {
            override fun initialValue(): DateFormat {
                return SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.US
                ).apply {
                    // The fixed zone makes LOG_TIME UTC whatever the device zone is, keeping it
                    // consistent with TIMESTAMP.
                    timeZone = TimeZone.getTimeZone("GMT+0")
                }
            }
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun createCommonData(context: Context): MutableMap<String, Any?> {
            val commonLog: MutableMap<String, Any?> = HashMap()
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val metaData = appInfo.metaData
            // Falls back to "app" both when there is no metadata and when the key is absent.
            val clientType = metaData?.getString("com.wellevex.nosdk.config.ClientType", "app") ?: "app"
            commonLog.put(BILogKey.CLIENT, clientType)
            commonLog.put(BILogKey.PLATFORM, "ANDROID")
            // The OS value is the system version, plus a Harmony suffix only when the manufacturer
            // matches ignoring case and HarmonyUtils reports Harmony.
            commonLog.put(
                BILogKey.OS, DeviceUtils.getSystemVersion() + if ("HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true) && HarmonyUtils.isHarmonyOs()) "/HarmonyOs-" + HarmonyUtils.getHarmonyOsVersion() else ""
            )
            // With daylight set to false this gives the standard-time short name, even during
            // daylight saving time.
            commonLog.put(BILogKey.TIME_ZONE, TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
            commonLog.put(BILogKey.SYSTEM_LANGUAGE, Locale.getDefault().language)

            //游戏版本
            commonLog.put(BILogKey.CLIENT_VERSION, DeviceUtils.getVersionName(context))
            commonLog.put(BILogKey.ANDROID_ID, DeviceUtils.getAndroidID(context))
            commonLog.put(BILogKey.DEVICE_MODEL, DeviceUtils.getDeviceBrand() + " " + DeviceUtils.getDeviceModel())
            commonLog.put(BILogKey.SCREEN_WIDTH, DeviceUtils.getRealWidth(context))
            commonLog.put(BILogKey.SCREEN_HEIGHT, DeviceUtils.getRealHeight(context))
            commonLog.put(BILogKey.PACKAGE_NAME, context.packageName)
            // Network status is captured once, when the map is built, so reusing the map keeps
            // that value for later events.
            commonLog.put(BILogKey.NET_STATUS, getNetStatusCode(NetworkStateManager.getNetworkState(context)))

            return commonLog
        }


        @JvmStatic
        fun createBILog(
            logType: String, commonData: Map<String, Any?>, extraData: Map<String, Any?>?,
            deviceInfo: String,
            objectHashCode: Int
        ): String {
            try {
                // Starting from a copy leaves the caller's commonData map unchanged.
                val logJsonObj = JSONObject(commonData)
                if (!extraData.isNullOrEmpty()) {
                    for ((key, value1) in extraData) {
                        logJsonObj.put(key, value1)
                    }
                }
                logJsonObj.put(BILogKey.LOG_TYPE, logType)
                val logTime = Date()
                // Milliseconds are divided down to whole seconds, so 1700000000123 becomes
                // 1700000000.
                logJsonObj.put(BILogKey.TIMESTAMP, logTime.time / 1000)
                val dateFormat: DateFormat? = timeFormatThreadLocal.get()
                logJsonObj.put(BILogKey.LOG_TIME, dateFormat?.format(logTime))

                // The parts are joined with no separator, so type "login", device "abc", time
                // 1700000000123 and hash 42 give "loginabc170000000012342".
                logJsonObj.put(
                    BILogKey.LOG_CONTENT_UNIQUE_ID, logType + deviceInfo
                            + logTime.time + objectHashCode
                )
                return logJsonObj.toString();
            } catch (ex: Exception) {
            }
            // Any exception makes the method return an empty string, so callers must treat "" as
            // no log.
            return ""
        }
    }
}
