/*
 * Wraps the Logan logging library in a process-wide singleton that must be set up with init before
 * anything else works. init points Logan at the app's files directory and derives the encryption
 * key and IV from an MD5 digest of the package name and a decoded seed. It then creates the
 * LoganUploader and appends device details once a UDID is available. Before init, writing and
 * appending do nothing and uploads fail with code -4. uploadRecentLogs turns a day count into date
 * strings for the uploader. Its uploading flag blocks overlapping recent-day uploads until the
 * wrapping callback sees success or failure.
 */
package com.wellevex.nosdk.logan

import android.content.Context
import com.dianping.logan.Logan
import com.dianping.logan.LoganConfig
import com.wellevex.common.teatool.ObfucateStringUtil
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.common.utils.UDIDUtils
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.callback.OnUploadLogListener
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object LoganManager {

    /**
     * Produces the day strings that LoganUploader matches against Logan file names; Locale.US
     * keeps the digits ASCII whatever the device locale.
     */
    val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    private var initialized = false
    /**
     * Set only by uploadRecentLogs and cleared by its range check or by LoganUploadCallback;
     * uploadLogs neither reads nor sets it.
     */
    private var uploading = false

    private var uploader: LoganUploader? = null

    /**
     * 初始化Logan
     */
    fun init(context: Context, maxFileSize: Int) {
        // Later calls return before the size check, so a different maxFileSize passed after the
        // first init has no effect.
        if (initialized) {
            return
        }
        if (maxFileSize <= 0) {
            throw IllegalArgumentException("Logan max file size must > 0 M")
        }
        initialized = true
        val loganCacheDir = File(context.filesDir.absolutePath)
        val loganFileDir = File(loganCacheDir.absolutePath + File.separator + "omni_logan")
        // The 16-character digest string, as bytes, is used below as both the 16-byte key and the
        // 16-byte IV.
        val identifierIv =
            SecurityUtils.MD5_16Bit(context.packageName + "|" + getEncryptSeed())

        val config = LoganConfig.Builder()
            .setCachePath(loganCacheDir.absolutePath)
            .setPath(loganFileDir.absolutePath)
            .setEncryptKey16(identifierIv.toByteArray())
            .setEncryptIV16(identifierIv.toByteArray())
            .setMaxFile(maxFileSize)
            .build()

        Logan.init(config)

        uploader = LoganUploader()
        // Runs after initialized is set, because reportDeviceInfo returns early otherwise.
        reportDeviceInfo(context)
        LogUtils.d("初始化Logan完成")
    }

    /**
     * 上报设备信息，生成一个sdk json
     */
    private fun reportDeviceInfo(context: Context) {
        if (!initialized) {
            return
        }
        // The sdk entry is appended only inside this callback, once a UDID value is delivered.
        UDIDUtils.getUDID(context) {
            val sdk = JSONObject()
            sdk.put("platform", "ANDROID")
            sdk.put("sv", OmniSdkApiManager.sdkVersion)
            sdk.put("os", DeviceUtils.getSystemVersion())
            sdk.put("lang", DeviceUtils.getLanguage())
            sdk.put("dModel", DeviceUtils.getDeviceModel())
            sdk.put("udid", it)
            appendInfo("sdk", sdk.toString())
            LogUtils.d("添加Logan参数：sdk => $sdk")
        }
    }

    /**
     * 给生成的日志附加信息
     */
    fun appendInfo(key: String?, value: String?) {
        if (!initialized) {
            return
        }
        // Null or blank keys and values are dropped without any error.
        if (key.isNullOrBlank() || value.isNullOrBlank()) {
            return
        }
        Logan.appendInfo(key, value)
    }

    /**
     * 写日志
     */
    fun writeLog(log: String?, type: Int) {
        if (!initialized) {
            return
        }
        Logan.w(log, type)
    }

    /**
     * Hands the caller's listener straight to the uploader, so this path is not blocked by, and
     * does not set, the uploading flag.
     */
    fun uploadLogs(dates: Array<out String?>, listener: OnUploadLogListener) {
        if (!initialized) {
            listener.onUploadFailed(-4, "Init Logan first.")
            return
        }
        uploader?.uploadLogFiles(dates, listener)
    }

    fun uploadRecentLogs(recentDays: Int, listener: OnUploadLogListener) {
        if (!initialized) {
            listener.onUploadFailed(-4, "Init Logan first.")
            return
        }
        // Checks run in order: not initialized gives -4, busy gives -5, then an out-of-range day
        // count gives -3.
        if (uploading) {
            listener.onUploadFailed(-5, "Logan is uploading.")
            return
        }
        // Set before the range check, so the -3 branch below must clear it again.
        uploading = true

        if (recentDays !in 1..7) {
            uploading = false
            listener.onUploadFailed(
                -3,
                "上传日期最近天数必须在 1 - 7的范围内"
            )
            return
        }

        val dates = arrayOfNulls<String>(recentDays)
        val now = Date()
        val unitLong = TimeUnit.DAYS.toMillis(1)
        // Steps back whole 24-hour spans from now: recentDays = 3 gives index 0 today, index 1
        // yesterday and index 2 two days ago.
        for (i in recentDays - 1 downTo 0) {
            dates[i] = dayFormat.format(Date(now.time - i * unitLong))
        }

        uploader?.uploadLogFiles(dates, LoganUploadCallback(listener))
    }

    /**
     * Clears uploading before forwarding each end result, so the listener can start another recent
     * upload from inside its callback.
     */
    private class LoganUploadCallback(private val listener: OnUploadLogListener) :
        OnUploadLogListener {
        override fun onUpdateProgress(currentLength: Long, totalLength: Long) {
            listener.onUpdateProgress(currentLength, totalLength)
        }

        override fun onUploadFailed(code: Int, msg: String?) {
            uploading = false
            listener.onUploadFailed(code, msg)
        }

        override fun onUploadSuccess() {
            uploading = false
            listener.onUploadSuccess()
        }
    }

    /**
     * 获取日志加密的种子
     */
    fun getEncryptSeed(): String {
        return ObfucateStringUtil().decrypt(
            byteArrayOf(-105, -44, 125, 71, 15, -113, -3, -97, 113, -1, 53, -106, -104, -97, 14, -37)
        )
    }
}
