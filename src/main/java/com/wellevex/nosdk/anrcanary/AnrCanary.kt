/*
 * Sets up ANR monitoring once per process and turns each detected ANR into an upload record. init
 * builds a TraceConfig, registers the BI tag and creates a main-looper message tracer. When it can
 * be constructed, it also creates a signal tracer whose listener hands each ANR to a worker
 * thread. There the report is combined with the looper's recent message history and a snapshot of
 * device and app state from getCommonParams, then the ANR time is recorded. startTrace and
 * endTrace switch both tracers and persist the open status, but they can only reach the tracers
 * after init has run.
 */
package com.wellevex.nosdk.anrcanary

import android.content.Context
import android.os.Build
import com.alibaba.fastjson.JSONObject
import com.wellevex.common.utils.FileSizeUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.anrcanary.bi.AnrBILog
import com.wellevex.nosdk.anrcanary.config.AnrNativeConfig
import com.wellevex.nosdk.anrcanary.config.TraceConfig
import com.wellevex.nosdk.anrcanary.listener.SignalAnrDetectedListener
import com.wellevex.nosdk.anrcanary.sliding.SlidingMessageQueue
import com.wellevex.nosdk.anrcanary.tracer.AnrSignalTracer
import com.wellevex.nosdk.anrcanary.tracer.LooperMessageTracer
import com.wellevex.nosdk.anrcanary.upload.AnrUploadManager
import com.wellevex.nosdk.anrcanary.util.AnrUtil
import java.util.Queue

object AnrCanary {
    const val TAG = "AnrCanary.AnrCanary"

    /**
     * Keys of the device and app state JSON built by getCommonParams.
     */
    const val CPU_CORES_NUM = "cpu_cores_num"
    const val CPU_INFO = "cpu_info"
    const val MEMORY_SIZE = "memory_size"
    const val FREE_MEMORY = "free_memory"
    const val STORAGE_SIZE = "storage_size"
    const val FREE_STORAGE = "free_storage"
    const val DEVICE_BRAND = "device_brand"
    const val DEVICE_MODEL = "device_model"
    const val IS_APP_CREATE = "is_app_create"
    const val IS_SDK_INIT = "is_sdk_init"
    const val IS_SDK_LOGIN = "is_sdk_login"
    const val IS_AD_SDK_INIT = "is_ad_sdk_init"
    const val CURRENT_AD_INFO = "current_ad_info"
    const val IS_FOREGROUND = "is_foreground"

    /**
     * ANR_CANARY_OPEN_STATUS is stored as 1 by startTrace and 0 by endTrace.
     */
    const val ANR_CANARY_OPEN_STATUS = "anr_canary_open_status"
    const val KEY_IS_SILENT_ANR = "is_silent_anr"
    const val KEY_HISTORY_MSG = "history_msg"
    const val KEY_MAIN_STACKTRACE = "main_stacktrace"
    const val KEY_MEMORY_STATE_INFO = "memory_state_info"
    const val KEY_ACTIVITY_LIST = "activity_list"
    const val ANR_LOG_TYPE = "anr_log"

    /**
     * Set only after initAnrEngine returns, so a second init call is ignored, but if initAnrEngine
     * throws it stays false.
     */
    private var isInit = false

    var sdkVersion = ""

    private var looperMessageTracer: LooperMessageTracer? = null

    private var anrSignalTracer: AnrSignalTracer? = null

    /**
     * These four flags are read into every report by getCommonParams, so whatever values they hold
     * when the report is built are what get recorded.
     */
    var isAppCreate: Boolean = false

    var isSdkInit: Boolean = false

    var isSdkLogin: Boolean = false

    var isAdSdkInit: Boolean = false

    /**
     * Only the first call takes effect, so later calls neither change sdkVersion nor build new
     * tracers.
     */
    @JvmStatic
    fun init(context: Context, sdkVersion: String) {
        if (isInit) {
            return
        }
        AnrCanary.sdkVersion = sdkVersion
        initAnrEngine(context)

        isInit = true
    }

    private fun initAnrEngine(context: Context) {
        // 配置
        val traceConfig = TraceConfig()
        traceConfig.context = context
        traceConfig.defaultAnrMsgRecorderEnable = true
        traceConfig.defaultSignalAnrTraceEnable = true

        AnrBILog.init()

        // 主线程 Looper 监控器，监控卡顿
        looperMessageTracer = LooperMessageTracer(traceConfig)

        // ANR 信号监控器，监控ANR (without its native library only the looper tracer runs)
        anrSignalTracer = runCatching { AnrSignalTracer(traceConfig) }.getOrNull()
        // runCatching leaves anrSignalTracer null when its constructor throws, and every later use
        // goes through ?., so the listener is never set and startTrace and endTrace then reach
        // only the looper tracer.
        anrSignalTracer?.setSignalAnrDetectedListener(object : SignalAnrDetectedListener {
            override fun onAnrDetected(
                mainThreadStackTrace: Array<StackTraceElement>? ,
                processErrorMsg: String? ,
                meminfo: String? ,
                activityList: MutableList<String> ,
                anrTraceFilePath: String?
            ) {
                LogUtils.e("An ANR has occurred.")
                // Report building runs on a worker thread, and the looper message queue and common
                // params are read when that task runs, not at the moment of the callback.
                ThreadHelper.postWorkThread {
                    AnrUploadManager.createAnrTrackUploadInfo(
                        context,
                        getMainLooperMessageQueue(),
                        mainThreadStackTrace ,
                        processErrorMsg ,
                        meminfo ,
                        anrTraceFilePath ,
                        activityList ,
                        getCommonParams(context),
                        false
                    )
                    // Each foreground or background ANR adds one timestamp to the 30-day history
                    // kept by AnrNativeConfig.
                    AnrNativeConfig.recordOnceAnrTime(context)
                }
            }

            // Background ANRs pass a null trace file path and true as the last argument, while
            // foreground ones pass their trace path and false.
            override fun onBackgroundAnrDetected(
                mainThreadStackTrace: Array<StackTraceElement>? ,
                processErrorMsg: String? ,
                meminfo: String? ,
                activityList: MutableList<String>?
            ) {
                LogUtils.e("An background ANR has occurred.")
                ThreadHelper.postWorkThread {
                    AnrUploadManager.createAnrTrackUploadInfo(
                        context,
                        getMainLooperMessageQueue(),
                        mainThreadStackTrace ,
                        processErrorMsg ,
                        meminfo ,
                        null ,
                        activityList ,
                        getCommonParams(context),
                        true
                    )
                    AnrNativeConfig.recordOnceAnrTime(context)
                }
            }
        })
        // Upload setup and pruning of ANR times older than 30 days run off the calling thread,
        // after the tracers are created.
        ThreadHelper.postWorkThread {
            AnrUploadManager.init(context)
            AnrNativeConfig.updateAnrTimeInfo(context)
        }
    }


    /**
     * Builds a new snapshot per report, using Build.HARDWARE when the CPU name is null and storing
     * booleans, including the foreground state, as the strings "true" or "false".
     */
    internal fun getCommonParams(context: Context): JSONObject {
        val jsonObject = JSONObject()
        jsonObject[CPU_CORES_NUM] = Runtime.getRuntime().availableProcessors()
        jsonObject[CPU_INFO] = FileSizeUtils.getCpuName() ?: Build.HARDWARE
        jsonObject[MEMORY_SIZE] = FileSizeUtils.getTotalMemorySize(context)
        jsonObject[FREE_MEMORY] = FileSizeUtils.getAvailableMemory(context)
        jsonObject[STORAGE_SIZE] = FileSizeUtils.getTotalInternalStorageSize()
        jsonObject[FREE_STORAGE] = FileSizeUtils.getAvailableInternalStorageSize()
        jsonObject[DEVICE_BRAND] = Build.BRAND
        jsonObject[DEVICE_MODEL] = Build.MODEL
        jsonObject[IS_APP_CREATE] = isAppCreate.toString()
        jsonObject[IS_SDK_INIT] = isSdkInit.toString()
        jsonObject[IS_SDK_LOGIN] = isSdkLogin.toString()
        jsonObject[IS_AD_SDK_INIT] = isAdSdkInit.toString()

        jsonObject[CURRENT_AD_INFO] = SpUtils.getString(context, "current_play_ad_info")
        jsonObject[IS_FOREGROUND] = AnrUtil.isInterestingToUser().toString()
        return jsonObject
    }

    /**
     * Before init both tracers are null, so only the persisted status changes.
     */
    fun startTrace(context: Context) {
        looperMessageTracer?.onStartTrace()
        anrSignalTracer?.onStartTrace()
        SpUtils.putInt(context, ANR_CANARY_OPEN_STATUS, 1)
    }

    fun endTrace(context: Context) {
        looperMessageTracer?.onCloseTrace()
        anrSignalTracer?.onCloseTrace()
        SpUtils.putInt(context, ANR_CANARY_OPEN_STATUS, 0)
    }

    /**
     * Returns null until init has created the looper tracer.
     */
    fun getMainLooperMessageQueue(): Queue<SlidingMessageQueue.M>? {
        return looperMessageTracer?.messages
    }

}
