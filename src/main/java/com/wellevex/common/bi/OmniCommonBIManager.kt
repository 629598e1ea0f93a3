/*
 * Collects BI events, stamps them with shared parameters, and hands them to a BILogClient that
 * stores them in an app-private directory and uploads them on a schedule. init only posts setup to
 * the single-work-thread queue; setup registers a network listener, loads the SDK config, resolves
 * the device id, moves logs from an older external directory, fills commonParams, and then creates
 * and starts the client. Calls made while hadInit is still false post their work to that same
 * queue, so if it runs tasks in posting order they find the finished client. After init, events go
 * to the write-log pool or, for logEventSync, run on the caller's thread.
 */
package com.wellevex.common.bi

import android.content.Context
import com.wellevex.bi.core.BILogClient
import com.wellevex.bi.core.utils.ThreadPoolService
import com.wellevex.common.bi.config.BISdkConfig
import com.wellevex.common.bi.utils.BILogCreator
import com.wellevex.common.bi.utils.LogUtils
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.utils.FileUtils
import com.wellevex.common.utils.NetworkInfo
import com.wellevex.common.utils.NetworkStateManager
import com.wellevex.common.utils.OnNetworkStateChangeListener
import com.wellevex.common.utils.UDIDUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

object OmniCommonBIManager {
    /**
     * Stays null until doInit builds it. It also serves as the guard against a second init. It is
     * volatile because the worker thread writes it and caller threads read it.
     */
    @Volatile
    private var logClient:BILogClient? = null
    /**
     * Holds the UDID with its hyphens removed, so "ab-cd" becomes "abcd". Events built before
     * doInit reaches that step carry the initial value.
     */
    @Volatile
    private var deviceInfo: String = ""

    /**
     * Set only after the client has started scheduling. Callers read it to choose between queuing
     * their work behind setup and handling it directly.
     */
    @Volatile
    private var hadInit: Boolean = false

    /**
     * Shared by callers, the network listener and log tasks. Each log is built from the map as it
     * is when its task runs, not as it was when logEvent was called.
     */
    internal val commonParams = ConcurrentHashMap<String, Any>()

    private const val BASE_BI_LOG_DIR_NAME = "OmniBILog"

    @JvmStatic
    fun init(context: Context?) {
        // Returns at once, so the caller never waits for the blocking steps below.
        ThreadPoolService.postSingleWorkThread {
            doInit(context)
        }
    }

    private fun doInit(context: Context?) {
        if (context == null) {
            LogUtils.e("The context must not be null.")
            return
        }

        if (logClient != null) {
            LogUtils.e("Had call init.")
            return
        }

        // 监听网络状态变化，更新公共参数 net_status
        NetworkStateManager.registerNetworkChangedListener(object: OnNetworkStateChangeListener{
            override fun onNetworkChanged(networkInfo: NetworkInfo) {
                LogUtils.e("网络状态变化 " + networkInfo + "，更新公共头net_status")
                // Overwritten on every network change, so later logs carry the current status
                // code.
                commonParams["net_status"] = BILogCreator.getNetStatusCode(networkInfo.currentNetworkState)
            }
        })
        // Must come before scheduledPeriod and baseUploadUrl are read below.
        BISdkConfig.init(context)

        val startTime = System.currentTimeMillis()
        // runBlocking holds the worker thread until the UDID resolves, so every task queued behind
        // init also waits.
        val udid = runBlocking {
            UDIDUtils.getUDID(context)
        }
        deviceInfo = udid.replace("-", "")
        LogUtils.d("DeviceInfo = ${deviceInfo}, use time = ${System.currentTimeMillis() - startTime}")

        // Runs before the client is pointed at the same directory, so the copied files are already
        // in place.
        migrateOldLog(context)

        // Values the device does not give (null) are left out: the map holds no nulls.
        BILogCreator.createCommonData(context).forEach { (key, value) -> if (value != null) commonParams[key] = value }

        logClient = BILogClient()
        // Fires only once: it records the success flag and then removes itself.
        logClient?.setUploadSuccessListener {
            LogUtils.d("BI upload success")
            BISdkConfig.setBILastUploadSuccessFlag(context, true)
            logClient?.setUploadSuccessListener(null)
        }
        // Android's getDir creates the directory if it is missing. The period is read in seconds.
        logClient?.init(context.getDir(BASE_BI_LOG_DIR_NAME, Context.MODE_PRIVATE).path,
            null, BISdkConfig.scheduledPeriod, TimeUnit.SECONDS)
        logClient?.startScheduled()

        // Set last, so any caller that sees true also sees a started logClient.
        hadInit = true
    }

    /**
     * Moves the older external log tree into the private directory the client uses.
     */
    private fun migrateOldLog(context: Context) {
        val oldBIDir = FileUtils.getExternalFilesDir(context, BASE_BI_LOG_DIR_NAME)
        val oldBIDirFile = File(oldBIDir)
        LogUtils.d("OldBIDir = $oldBIDirFile")
        if (!oldBIDirFile.exists()) {
            return
        }

        val logDirs = oldBIDirFile.listFiles()
        // A null listFiles result (not a directory, or an I/O error) is treated like an empty one:
        // the old directory is removed and nothing is copied.
        if (logDirs.isNullOrEmpty()) {
            try {
                oldBIDirFile.deleteRecursively()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        // Only logs the existing files; it changes nothing.
        for (subDir in logDirs) {
            LogUtils.d("BI Sub Dir = $subDir")
            val logFiles = subDir.listFiles()
            if (logFiles != null) {
                for (logFile in logFiles) {
                    LogUtils.d("logFile = $logFile")
                }
            }
        }

        // copy old log
        val filesDir: File = context.getDir(
            BASE_BI_LOG_DIR_NAME,
            Context.MODE_PRIVATE
        )
        try {
            // Overwrite is on, so same-named files in the target are replaced. If the copy throws,
            // the delete is skipped and the old logs remain.
            oldBIDirFile.copyRecursively(filesDir, true)
            oldBIDirFile.deleteRecursively()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The device id that BI logs carry (see UDIDUtils). */
    suspend fun getUdid(context: Context): String = UDIDUtils.getUDID(context)

    @JvmStatic
    fun addTagUploadAction(tag: String, uploadAction: String) {
        // Before init, the URL is built inside the queued task, so baseUploadUrl is read after the
        // config has loaded. For example, "upload/x" is appended to that base.
        if (!hadInit) {
            LogUtils.d("addTagUploadAction, tag = ${tag}, uploadAction = ${uploadAction}, and logClient is null.")
            ThreadPoolService.postSingleWorkThread {
                LogUtils.d("addTagUploadAction, tag = ${tag} after init()")
                logClient?.addTagUrl(tag, BISdkConfig.baseUploadUrl + uploadAction)
            }
        } else {
            LogUtils.d("addTagUploadAction, tag = ${tag}, uploadAction = ${uploadAction}, and logClient is not null.")
            logClient?.addTagUrl(tag, BISdkConfig.baseUploadUrl + uploadAction)
        }
    }

    @JvmStatic
    fun addTagUploadUrl(tag: String, uploadUrl: String) {
        // Same path as addTagUploadAction, except that the URL is used exactly as given.
        if (!hadInit) {
            LogUtils.d("addTagUploadUrl, tag = ${tag}, uploadUrl = ${uploadUrl}, and logClient is null.")
            ThreadPoolService.postSingleWorkThread {
                LogUtils.d("addTagUploadUrl, tag = ${tag} after init()")
                logClient?.addTagUrl(tag, uploadUrl)
            }
        } else {
            LogUtils.d("addTagUploadUrl, tag = ${tag}, uploadUrl = ${uploadUrl}, and logClient is not null.")
            logClient?.addTagUrl(tag, uploadUrl)
        }
    }

    /**
     * add CommonParams
     * @param params Will be add param collection.
     */
    @JvmStatic
    fun addCommonParams(params: Map<String, Any>?) {
        // A null or empty map is a no-op.
        if (params.isNullOrEmpty()) {
            return
        }

        commonParams.putAll(params)
    }

    /**
     * add CommonParam
     * @param key Will be add param's key.
     * @param value Will be add param's value.
     */
    @JvmStatic
    fun addCommonParam(key: String?, value: Any?) {
        // Blank keys and null values are dropped; ConcurrentHashMap rejects null values.
        if (key.isNullOrBlank() || value == null) {
            return
        }

        commonParams[key] = value
    }

    /**
     * remove CommonParam
     */
    @JvmStatic
    fun removeCommonParam(key: String) {
        // Removing a key that is not present does nothing.
        commonParams.remove(key)
    }

    @JvmStatic
    fun logEvent(tag: String, logType: String, data: Map<String, Any>?, forceUpload: Boolean = false) {
        // Invalid events are only logged and dropped; they never reach the client.
        if (tag.isBlank() || logType.isBlank()) {
            LogUtils.d("logEvent, tag[${tag}] or logType[${logType}] is blank.")
            return
        }
        if (logType.contains("\u0000")) {
            LogUtils.d("logEvent, logType is contains \\u0000 char.")
            return
        }
        val task = object : Runnable {
            override fun run() {
                // hashCode() here belongs to this anonymous Runnable, so each task passes its own
                // value to createBILog.
                val log =
                    BILogCreator.createBILog(logType, commonParams, data, deviceInfo, hashCode())

                LogUtils.d("Thread[${Thread.currentThread()}]" +
                        ", tag=${tag}, logType=${logType}, log=${log}")

                DebugViewManager.logWithTime(LogType.BI_LOG, "BI<${tag}>, LogType: $logType" +
                        "\n$log")

                // If setup never created the client (for example, init was called with a null
                // context), the write is silently skipped.
                logClient?.writeLog(tag, log, forceUpload)
            }
        }

        // Before init, the task waits behind setup; after init, it goes to the write-log pool.
        if (!hadInit) {
            ThreadPoolService.postSingleWorkThread(task)
        } else {
            ThreadPoolService.postWriteLogThread(task)
        }
    }
    /**
     * Same checks and log building as logEvent, but once init is done the write happens on the
     * calling thread before this method returns.
     */
    @JvmStatic
    fun logEventSync(tag: String, logType: String, data: Map<String, Any>?, forceUpload: Boolean = false) {
        if (tag.isBlank() || logType.isBlank()) {
            LogUtils.d("logEvent, tag[${tag}] or logType[${logType}] is blank.")
            return
        }
        if (logType.contains("\u0000")) {
            LogUtils.d("logEvent, logType is contains \\u0000 char.")
            return
        }
        val task = object : Runnable {
            override fun run() {
                val log =
                    BILogCreator.createBILog(logType, commonParams, data, deviceInfo, hashCode())

                LogUtils.d("Thread[${Thread.currentThread()}]" +
                        ", tag=${tag}, logType=${logType}, log=${log}")

                DebugViewManager.logWithTime(LogType.BI_LOG, "BI<${tag}>, LogType: $logType" +
                        "\n$log")

                logClient?.writeLog(tag, log, forceUpload)
            }
        }

        if (!hadInit) {
            ThreadPoolService.postSingleWorkThread(task)
        } else {
            // Runs on the caller's thread, so it blocks that thread for as long as createBILog and
            // writeLog take.
            task.run()
        }
    }
}
