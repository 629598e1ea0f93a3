/*
 * Builds ANR reports as Sentry-style envelopes, saves each one as a file in an app-private
 * directory, and posts it to the endpoint read from the manifest. init must run first: it loads
 * the config and sets the directory that createAnrTrackUploadInfo writes into. Five seconds after
 * init, it queues every file already in that directory and starts uploading one of them. Each
 * upload callback, on success or failure, polls the next queued path, so the queue drains one
 * request at a time as a chain. setUserInfo, addTag and removeTag hold user and tag state that is
 * copied onto every later event.
 */
package com.wellevex.nosdk.anrcanary.upload

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.TimerManager
import com.wellevex.network.HttpUtils
import com.wellevex.nosdk.anrcanary.bi.AnrBILog
import com.wellevex.nosdk.anrcanary.sliding.SlidingMessageQueue
import com.wellevex.nosdk.anrcanary.upload.config.UploadConfig
import com.wellevex.nosdk.anrcanary.upload.protocol.Breadcrumb
import com.wellevex.nosdk.anrcanary.upload.protocol.ContentHeader
import com.wellevex.nosdk.anrcanary.upload.protocol.ListValues
import com.wellevex.nosdk.anrcanary.upload.protocol.Message
import com.wellevex.nosdk.anrcanary.upload.protocol.ThreadInfo
import com.wellevex.nosdk.anrcanary.upload.protocol.User
import com.wellevex.nosdk.anrcanary.upload.utils.DataUtils
import com.wellevex.nosdk.anrcanary.util.AnrTracerStackDetector
import java.io.File
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

object AnrUploadManager {

    /**
     * Name of the private directory that holds envelopes not yet uploaded.
     */
    private const val DIR_NAME = "omni_anr_track"

    private var uploadConfig: UploadConfig? = null
    private var user: User? = null
    private var tags: HashMap<String, String>? = null
    /**
     * Set by init; createAnrTrackUploadInfo writes its files here, so init must run before any
     * report is built.
     */
    private var dirFilePath = ""

    /**
     * Paths waiting for upload; it is filled from the timer task and polled in the upload
     * callbacks.
     */
    internal val uploadFileQueue = ConcurrentLinkedQueue<String>()

    @JvmStatic
    fun init(context: Context) {
        uploadConfig = UploadConfig.readFromManifest(context)
        context.getDir(DIR_NAME, Context.MODE_PRIVATE).apply {
            dirFilePath = path
            // Every file in the directory at scan time is queued, including files from earlier
            // runs, because only a successful upload deletes a file.
            TimerManager.schedule({
                listFiles()?.let {
                    if (it.isNotEmpty()) {
                        it.forEach { file ->
                            uploadFileQueue.add(file.path)
                        }
                        // Only the first path is sent here; the rest are sent one by one from the
                        // upload callbacks.
                        uploadFileQueue.poll()?.let { path ->
                            uploadAnrTrackFile(path)
                        }
                    }
                }
            }, 5L, TimeUnit.SECONDS)
        }
    }

    @JvmStatic
    fun setUserInfo(userId: String, extraData: Map<String, String>?) {
        // The existing User is reused, so its other fields survive; id and data are replaced on
        // each call, a null extraData clears data, and toMutableMap takes a copy of the caller's
        // map.
        user = (user ?: User()).apply {
            id = userId
            data = extraData?.toMutableMap()
        }
    }

    @JvmStatic
    fun addTag(key: String, value: String) {
        // Created lazily, so removeTag before any addTag does nothing.
        if (tags == null) {
            tags = HashMap()
        }
        tags?.put(key, value)
    }

    @JvmStatic
    fun removeTag(key: String) {
        tags?.remove(key)
    }

    /**
     * A non-blank content is sent as is, which skips re-reading a file that was just written;
     * queued paths pass only the path, and the file is read instead.
     */
    private fun uploadAnrTrackFile(anrTrackFilePath: String, content: String? = null) {
        try {
            if (uploadConfig == null) {
                LogUtils.e("upload anr track file failed.Upload config is null.")
                return
            }
            // Both this check and the null check return before any request, leaving the file on
            // disk for the next init scan.
            if (uploadConfig?.isValid() == false) {
                LogUtils.e("upload anr track file failed.Upload config is not valid.")
                return
            }
            // These headers mark the body as a Sentry envelope and authenticate with the
            // configured key.
            val headerMap = HashMap<String, String>().apply {
                this["Content-Type"] = "application/x-sentry-envelope"
                this["User-Agent"] = "sentry.java.android/6.10.0"
                this["X-Sentry-Auth"] = "Sentry sentry_version=7,sentry_client=sentry.java.android/6.10.0,sentry_key=${uploadConfig?.key}"
            }
            val jsonStr = if (content.isNullOrBlank()) File(anrTrackFilePath).readText() else content
            HttpUtils.postRequest(uploadConfig!!.url, headerMap, jsonStr, true, object : HttpUtils.Callback {
                override fun onSuccess(content: String) {
                    LogUtils.e("upload anr success, $content")
                    // The file is deleted only on success, so a failed report stays on disk and is
                    // retried after a later init.
                    File(anrTrackFilePath).delete()
                    if (uploadFileQueue.isNotEmpty()) {
                        uploadFileQueue.poll()?.let {
                            uploadAnrTrackFile(it)
                        }
                    }
                }

                override fun onFailure(httpStatus: Int, message: String) {
                    LogUtils.e("upload anr fail code($httpStatus),msg($message),file($anrTrackFilePath)")
                    // On failure the chain still moves on, so one bad report does not stall the
                    // queue; the failed path is not re-queued in this run.
                    if (uploadFileQueue.isNotEmpty()) {
                        uploadFileQueue.poll()?.let {
                            uploadAnrTrackFile(it)
                        }
                    }
                }
            })
        } catch (e: Exception) {
            // Exceptions, such as a read error, are printed and swallowed and never reach the
            // caller.
            e.printStackTrace()
        }
    }

    /**
     * Assembles one ANR event from the given sources, logs a BI record of the same facts, writes
     * the envelope to a file named by the event id, and uploads it at once. json seeds both the
     * default event and logParams.
     */
    @JvmStatic
    fun createAnrTrackUploadInfo(context: Context,
                                 breadcrumbQueue: Queue<SlidingMessageQueue.M>?,
                                 mainThreadStackTrace: Array<StackTraceElement>?,
                                 processErrorMsg: String?,
                                 memInfo: String?,
                                 anrTraceFilePath: String?,
                                 activityList: MutableList<String>?,
                                 json: JSONObject,
                                 isSilentAnr: Boolean) {
        val anrEvent = DataUtils.createDefaultEvent(context, json)
        // logParams copies json's entries into a new map, so the keys added below do not change
        // json.
        val logParams = json.mapValuesTo(HashMap<String, Any?>()) { it.value }
        logParams["is_silent_anr"] = isSilentAnr
        anrEvent.user = DataUtils.handleUser(context, user, json)
        anrEvent.tags = tags
        // Java stack trace with one frame per line; it is the fallback message when the trace file
        // yields no usable frame line.
        var mainStr = StringBuilder()
        var historyMsg = ""
        var costAll = 0
        val breadcrumbsList = ArrayList<Breadcrumb>()
        mainThreadStackTrace?.let {
            it.forEach { stackTraceElement ->
                mainStr.append(stackTraceElement.toString())
                mainStr.append("\n")
            }
        }
        if (anrTraceFilePath != null) {
            try {
                val tracerStackDetector = AnrTracerStackDetector()
                File(anrTraceFilePath).useLines(block = {
                    it.forEach {line ->
                        tracerStackDetector.parseLine(line)
                    }
                })
                anrEvent.threads = ListValues<ThreadInfo>().apply {
                    values = ArrayList<ThreadInfo>().apply {
                        tracerStackDetector.nodesList.forEach { tracerNode ->
                            add(ThreadInfo(tracerNode.name,
                                    tracerNode.priority,
                                    tracerNode.threadId,
                                    tracerNode.state,
                                    tracerNode.info))
                        }
                    }
                }
                // Node 0 is taken as the main thread; if no nodes parse, this branch does not set
                // anrEvent.message.
                if (tracerStackDetector.nodesList.size > 0) {
                    val tracerNode = tracerStackDetector.nodesList[0]
                    logParams["main_stacktrace"] = tracerNode.info
                    // MULTILINE lets ^ match at each line start, so find() stops at the first
                    // frame line of node 0. Group 1 is the indentation and group 2 is the text
                    // after "at", so "  at a.B.c(B.java:5)" becomes "   a.B.c(B.java:5)".
                    val pattern: Pattern = Pattern.compile("^(\\s*)at(.*)", Pattern.MULTILINE)
                    val m: Matcher = pattern.matcher(tracerNode.info)
                    if (m.find()) {
                        val mainStackTrace = m.group(1)?.let { it + m.group(2) }
                        // Empty when the matched line is a bare "at"; the Java trace is then used
                        // instead.
                        if (!mainStackTrace.isNullOrEmpty()) {
                            anrEvent.message = Message().apply {
                                formatted = mainStackTrace
                                message = mainStackTrace
                            }
                        } else {
                            anrEvent.message = Message().apply {
                                formatted = mainStr.toString()
                                message = mainStr.toString()
                            }
                        }
                    } else {
                        anrEvent.message = Message().apply {
                            formatted = mainStr.toString()
                            message = mainStr.toString()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            anrEvent.threads = ListValues<ThreadInfo>().apply {
                values = ArrayList<ThreadInfo>().apply {
                    add(ThreadInfo("main", 0, 1, "", mainStr.toString()))
                }
            }
            logParams["main_stacktrace"] = mainStr.toString()
            // Without a trace file, the message is only the top frame, while main_stacktrace logs
            // the full trace.
            val displayMsg = getFirstLine(mainStr.toString())
            anrEvent.message = Message().apply {
                formatted = displayMsg
                message = displayMsg
            }
        }

        // History breadcrumbs are bracketed by Start and End markers, and End reports the sum of w
        // over every entry, e.g. w values 30, 120 and 50 give "End Cost: 200ms". Only entries
        // whose t is "Huge" or "Current" go into history_msg.
        breadcrumbQueue?.let { queue ->
            if (queue.isNotEmpty()) {
                breadcrumbsList.add(Breadcrumb("History Messages", "Start"))
                queue.forEach {
                    breadcrumbsList.add(Breadcrumb(it))
                    costAll += it.w
                    if (TextUtils.equals(it.t, "Huge") || TextUtils.equals(it.t, "Current")) {
                        historyMsg += it.s + "\n"
                    }
                }
                logParams["history_msg"] = historyMsg
                breadcrumbsList.add(Breadcrumb("History Messages", "End Cost: ${costAll}ms"))
            }
        }
        memInfo?.let {
            breadcrumbsList.add(Breadcrumb("Memory Info", it))
            logParams["memory_state_info"] = it
        }
        // Each activity is followed by a newline, e.g. [A, B] gives "A\nB\n".
        activityList?.let {
            if (activityList.isNotEmpty()) {
                var str = ""
                activityList.forEach {
                    str += "${it}\n"
                }
                breadcrumbsList.add(Breadcrumb("Activities", str))
                logParams["activity_list"] = str
            }
        }
        processErrorMsg?.let {
            breadcrumbsList.add(Breadcrumb("Process Error Info", it))
        }
        anrEvent.breadcrumbs = breadcrumbsList

        // The BI record is sent before serialization, so it is logged even if writing or uploading
        // the file fails.
        AnrBILog.logSdk("anr_log", logParams)
        val anrEventStr = JSON.toJSONString(anrEvent)
        // length counts UTF-8 bytes rather than chars, so non-ASCII stack text still gives the
        // payload's true size.
        val contentHeader = ContentHeader().apply {
            this.type = "event"
            this.length = anrEventStr.toByteArray(Charsets.UTF_8).size
        }
        LogUtils.e("header = ${JSON.toJSONString(contentHeader)}")
        // Envelope layout: event header line, item header line, event payload
        val finalStr = "{\"event_id\":\"${anrEvent.id}\"}\n${JSON.toJSONString(contentHeader)}\n${anrEventStr}"
        // The event id names the file, so each report gets its own file.
        val anrTrackEventFile = File(dirFilePath, anrEvent.id)
        anrTrackEventFile.writeText(finalStr)
        // Sent directly with the in-memory text rather than through the queue; its success
        // callback then drains any queued paths.
        uploadAnrTrackFile(anrTrackEventFile.path, finalStr)
    }

    /**
     * Returns the text before the first '\n', the whole string if there is none, or "" for null;
     * e.g. "a\nb" gives "a".
     */
    private fun getFirstLine(str: String?): String {
        return str?.let {
            val i = str.indexOf('\n')
            if (i != -1) str.substring(0, i) else str
        } ?: ""
    }
}
