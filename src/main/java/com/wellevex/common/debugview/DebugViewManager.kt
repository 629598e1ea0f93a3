/*
 * Keeps one debug float window for the SDK and holds log lines until that window exists. Logging
 * calls go through addLog, which locks on tempTagLogsMap. It either appends the line to a per-type
 * buffer or posts it to the UI thread for the live view. After init, show reaches showFloatView,
 * which builds the view once, moves the buffered logs and tool results into it, and applies the
 * last environment label stored by changeEnv. Check-tool results use their own map, keyed by
 * ToolsType, so a newer result for a type replaces the older one.
 */
package com.wellevex.common.debugview

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.TextView
import com.wellevex.common.utils.ThreadHelper
import com.safedk.android.utils.Logger
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object DebugViewManager {
    private const val TAG = "OMNISDK—DebugView"

    /**
     * Created by showFloatView and kept after hide, so later show calls reuse the same view; while
     * null, logs are buffered.
     */
    private var mDebugFloatView: SdkDebugFloatView? = null
    /**
     * Until this is true, show, hide, log and logWithTime return early, and show and hide also log
     * an error; the IgnoreInit variants skip the check.
     */
    private var isInited = false
    /**
     * Holds the last label from changeEnv so that a view created later can still display it.
     */
    var tempEnvText: String? = null


    /**
     * SimpleDateFormat is not thread-safe and logs can come from any thread, so each thread gets
     * its own formatter.
     */
    private val timeFormat = object : ThreadLocal<DateFormat>(){
        override fun initialValue(): DateFormat? {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        }
    }

    /**
     * Holds lines per log type while no view exists, and is also the lock that keeps buffering and
     * draining from overlapping.
     */
    private val tempTagLogsMap = ConcurrentHashMap<LogType, ArrayList<String>>()
    /**
     * Holds at most one result per ToolsType, since a repeated key overwrites; entries are copied
     * into the view when it is created.
     */
    private val tempCheckToolLogsMap = ConcurrentHashMap<ToolsType, String>()

    //初始化
    @JvmStatic
    fun init(){
        if (isInited){
            return
        }

        isInited = true
    }
    //显示浮窗
    @JvmStatic
    fun show(activity: Activity, env: Int){
        if (!isInited){
            Log.e(TAG, "Must call init first.")
            return
        }

        ThreadHelper.postUIThread {
            //判断是否有浮窗权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When overlay permission is missing, the dialog links to this package's settings
                // screen; showFloatView still runs straight after and does not wait for the user.
                if (!Settings.canDrawOverlays(activity)) {
                    AlertDialog.Builder(activity)
                        .setMessage("需要开启悬浮球权限？")
                        .setPositiveButton("开启") { di, _ ->
                            di.dismiss()
                            val intent = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:${activity.packageName}")
                            )
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // Goes through the wrapper below, which logs the call and ignores a
                            // null intent.
                            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent)
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }
            }

            showFloatView(activity, env)
        }
    }

    @JvmStatic
    fun hide(){
        if (!isInited){
            Log.e(TAG, "Must call init first.")
            return
        }

        ThreadHelper.postUIThread {
            mDebugFloatView?.hide()
        }
    }

    @JvmStatic
    fun changeEnv(env: Int) {
        ThreadHelper.postUIThread {

            // Codes 0 to 3 map to fixed labels, and any other value, such as 4 or -1, gets the
            // unknown label.
            val envSting = when (env){
                0 -> "正式"
                1 -> "预发"
                2 -> "测试"
                3 -> "QA1"
                else -> "未知"
            }
            // The label is always stored for showFloatView to reapply, and the live view's root is
            // updated only when it is a TextView.
            if (mDebugFloatView != null) {
                val envText = mDebugFloatView?.getView() as? TextView
                envText?.text = envSting
                tempEnvText = envSting
            } else {
                tempEnvText = envSting
            }
        }
    }

    private fun showFloatView(activity: Activity, env: Int) {
        // Addlog takes the same lock, so no line can be buffered after the drain but before
        // mDebugFloatView is set.
        synchronized(tempTagLogsMap) {
            if (mDebugFloatView == null) {
                val tempView = SdkDebugFloatView(activity, env)
                for ((key, value) in tempTagLogsMap.entries) {
                    if (value.isNotEmpty()) tempView.addLogs(key, value)
                }
                // The map is cleared inside the lock after the copy, so each buffered line reaches
                // the view exactly once.
                tempTagLogsMap.clear()

                for ((key, value) in tempCheckToolLogsMap.entries) {
                    tempView.addLog(LogType.CHECK_TOOL, key, value)
                }

                mDebugFloatView = tempView
            }
        }

        // Runs on every show, including when the view already existed, so a hidden window comes
        // back.
        mDebugFloatView?.show()
        if (tempEnvText != null){
            val envText = mDebugFloatView?.getView() as? TextView
            envText?.text = tempEnvText
        }
    }

    @JvmStatic
    fun logWithTime(logType: LogType, log: String) {
        if (!isInited) return
        // The entry is the timestamp, a newline, then the message.
        val time = timeFormat.get()?.format(Date())
        addLog(logType, "$time\n$log")
    }

    @JvmStatic
    fun log(logType: LogType, log: String) {
        if (!isInited) return
        addLog(logType, log)
    }

    @JvmStatic
    fun logIgnoreInit(logType: LogType, log: String) {
        addLog(logType, log)
    }

    @JvmStatic
    fun logIgnoreInitWithTime(logType: LogType, log: String){
        val time = timeFormat.get()?.format(Date())
        addLog(logType, "$time\n$log")
    }

    @JvmStatic
    fun logIgnoreInit(logType: LogType, type: ToolsType, content: String? = "") {
        // Before the view exists, a null content is stored as an empty string; afterwards the
        // content is posted to the view as it is.
        if (mDebugFloatView == null) {
            tempCheckToolLogsMap[type] = content.orEmpty()
        } else {
            ThreadHelper.postUIThread {
                mDebugFloatView?.addLog(logType, type, content)
            }
        }
    }


    /**
     * Every line gets a trailing newline, whether it is buffered or sent live.
     */
    private fun addLog(logType: LogType, log: String) {
        synchronized(tempTagLogsMap) {
            if (mDebugFloatView == null) {
                // The lock stops two threads from each creating a list for the same type.
                if (tempTagLogsMap[logType] == null) {
                    tempTagLogsMap[logType] = ArrayList()
                }
                tempTagLogsMap[logType]?.add(log + "\n")
            } else {
                ThreadHelper.postUIThread {
                    mDebugFloatView?.addLog(logType, log + "\n")
                }
            }
        }
    }

    @JvmStatic
    fun safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity: Activity, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        activity.startActivity(intent)
    }
}
