/*
 * Sets up where BI logs are uploaded and how often, reading the defaults from manifest metadata
 * and, when a saved polling switch is on, picking an upload host from a fixed list based on how
 * the last session went. init reads the saved switch and the last-upload success flag, then clears
 * the flag, so a session must call setBILastUploadSuccessFlag(true) for the next init to keep the
 * same host. If the flag is not set, the next init moves to the next host. Both setters only write
 * preferences and take effect at the next init.
 */
package com.wellevex.common.bi.config

import android.content.Context
import android.content.pm.PackageManager
import com.wellevex.common.bi.utils.LogUtils
import com.wellevex.common.env.EnvApiManager
import com.wellevex.common.utils.SpUtils
import kotlin.jvm.JvmStatic

object BISdkConfig {

    private const val KEY_BASE_UPLOAD_URL = "com.wellevex.common.bi.baseUploadUrl"
    private const val KEY_SCHEDULE_PERIOD = "com.wellevex.common.bi.schedulePeriod"

    private const val DEFAULT_BASE_UPLOAD_URL = "https://bi-log.example/"
    private const val DEFAULT_SCHEDULE_PERIOD = 1L

    // === BI host 轮询部分 ===
    private const val KEY_BI_HOST_POLLING_SWITCH = "omni_common_bi_host_switch"
    /**
     * This flag is read and then reset to false on every init, so it only reflects uploads made
     * since the previous launch.
     */
    private const val KEY_LAST_BI_UPLOAD_SUCCESS_FLAG = "omni_common_bi_last_upload_success_flag"
    private const val KEY_LAST_BI_UPLOAD_URL_INDEX = "omni_common_bi_last_upload_url_index"
    private const val KEY_LAST_BI_UPLOAD_URL = "omni_common_bi_last_upload_url"

    /**
     * These fields are in-memory copies filled by init and never written back, except for the
     * index, which init also stores when it rotates.
     */
    private var biHostPollingSwitch = false
    private var lastBIUploadSuccessFlag = false
    private var biUrlIndex = 0

    /**
     * 日志上报的地址
     */
    var baseUploadUrl: String = DEFAULT_BASE_UPLOAD_URL
        get() = EnvApiManager.pointAtBackend(field)

    /**
     * 任务执行的间隔
     */
    var scheduledPeriod: Long = DEFAULT_SCHEDULE_PERIOD

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun init(context: Context) {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        appInfo.metaData?.let { bundle ->
            baseUploadUrl = bundle.getString(KEY_BASE_UPLOAD_URL, DEFAULT_BASE_UPLOAD_URL)

            // Bundle.getInt returns the default when the metadata value is not an integer, so a
            // value such as "1.5" gives a period of 1.
            scheduledPeriod = bundle.getInt(KEY_SCHEDULE_PERIOD, DEFAULT_SCHEDULE_PERIOD.toInt()).toLong()
        }

        biHostPollingSwitch = SpUtils.getBoolean(context, KEY_BI_HOST_POLLING_SWITCH)
        lastBIUploadSuccessFlag = SpUtils.getBoolean(context, KEY_LAST_BI_UPLOAD_SUCCESS_FLAG)

        // Resetting here means a crash or kill before any successful upload counts as a failure at
        // the next launch.
        SpUtils.putBoolean(context, KEY_LAST_BI_UPLOAD_SUCCESS_FLAG, false)

        LogUtils.d("last biHostPollingSwitch = $biHostPollingSwitch, lastBIUploadSuccessFlag = $lastBIUploadSuccessFlag")

        try {
            // biHostPollingSwitch == true 表示开关打开，false为关闭状态
            // 如果开关处于关闭状态，则使用 baseUploadUrl，与之前 bi 上报无变化
            if (biHostPollingSwitch) {
                LogUtils.d("biHostPollingSwitch is open, check bi host")

                biUrlIndex = SpUtils.getInt(context, KEY_LAST_BI_UPLOAD_URL_INDEX, 0)
                val lastUrlIndex = biUrlIndex

                val hosts = arrayOf(
                    "https://bi-log.example/",
                    "https://bi-log-2.example/",
                    "https://bi-log-3.example/",
                    "https://bi-log-4.example/"
                )

                if (lastBIUploadSuccessFlag) {
                    // On success the saved URL is reused and the index is left as it was; if no
                    // URL was ever saved, the default is used.
                    val lastUploadUrl = SpUtils.getString(context, KEY_LAST_BI_UPLOAD_URL, DEFAULT_BASE_UPLOAD_URL)
                    LogUtils.d("last upload success, use url = $lastUploadUrl")
                    baseUploadUrl = lastUploadUrl
                } else {
                    // Rotation wraps around: with four hosts, a saved index of 3 gives 4, which is
                    // reset to 0, while a saved index of 1 gives host 2.
                    biUrlIndex = lastUrlIndex + 1
                    if (biUrlIndex >= hosts.size) {
                        LogUtils.d("biUrlIndex = $biUrlIndex > hosts array size = ${hosts.size}")
                        biUrlIndex = 0
                    }

                    val newUrl = hosts[biUrlIndex]

                    LogUtils.d("last upload fail, use new url = $newUrl")

                    baseUploadUrl = newUrl

                    SpUtils.putInt(context, KEY_LAST_BI_UPLOAD_URL_INDEX, biUrlIndex)
                    // Saving the URL as well as the index lets a later successful session reuse
                    // the same host without rebuilding the list.
                    SpUtils.putString(context, KEY_LAST_BI_UPLOAD_URL, newUrl)
                }
            }
        } catch (e: Exception) {
            // Any failure here also discards the URL read from metadata and falls back to the
            // built-in default.
            baseUploadUrl = DEFAULT_BASE_UPLOAD_URL
        }

        LogUtils.d("baseUploadUrl = $baseUploadUrl, schedulePeriod = $scheduledPeriod")
    }


    @JvmStatic
    fun setBIHostPollingSwitch(context: Context, open: Boolean) {
        LogUtils.d("setBIHostPollingSwitch => $open")
        SpUtils.putBoolean(context, KEY_BI_HOST_POLLING_SWITCH, open)
    }


    @JvmStatic
    fun setBILastUploadSuccessFlag(context: Context, flag: Boolean) {
        LogUtils.d("setBILastUploadSuccessFlag: $flag")
        SpUtils.putBoolean(context, KEY_LAST_BI_UPLOAD_SUCCESS_FLAG, flag)
    }

}
