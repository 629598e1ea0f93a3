/*
 * Routes analytics events from three sources (SDK, game and webview) to a shared BI manager under
 * a tag per source, and init registers each tag's upload action. Public log methods drop events
 * with a blank type and post the rest to a worker thread. There, JSON variants are parsed into
 * maps, and every path ends in logWithCommonParams. That method builds each event from three
 * concurrent maps shared across threads (global params, extra info and sdk info) plus the event's
 * own params, then calls OmniCommonBIManager.logEventSync.
 */
package com.wellevex.nosdk.analytics

import android.content.Context
import android.content.pm.PackageManager
import com.wellevex.common.bi.OmniCommonBIManager
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.config.GameConfig
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

object BiReporter {
    private const val TAG_SDK = "sdk"
    private const val TAG_GAME = "game"
    private const val TAG_WEBVIEW = "webview"

    /**
     * Copied as the base of every event's params, so a key from an event's own params with the
     * same name replaces the global value.
     */
    private val globalParams = ConcurrentHashMap<String, Any?>()

    /**
     * Sent as one JSON string under "extra_info" on each event while it is non-empty.
     */
    private val extraInfo = ConcurrentHashMap<String, Any?>()
    /**
     * Merged with any per-event "add_omni_sdk_info" entries and sent as one JSON string under
     * "sdk_info".
     */
    private var sdkInfo = ConcurrentHashMap<String, Any?>()

    @JvmStatic
    fun init(context: Context, isDebug: Boolean) {
        val bundle =
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData
        // Debug builds ignore the manifest meta-data and use fixed test actions. Otherwise the
        // meta-data value is used, and the elvis default also covers an app with no meta-data
        // bundle at all.
        val sdkAction = if (isDebug) {
            "testsdk.omnisdk"
        } else {
            bundle?.getString("com.wellevex.nosdk.bi.sdkAction", "sdk.omnisdk") ?: "sdk.omnisdk"
        }

        val webActionAction = if (isDebug) {
            "testsdk.webview"
        } else {
            bundle?.getString("com.wellevex.nosdk.bi.webViewAction", "sdk.webview") ?: "sdk.webview"
        }

        // Both branches above yield non-null strings, so these !! assertions cannot throw.
        OmniCommonBIManager.addTagUploadAction(TAG_SDK, sdkAction!!)
        OmniCommonBIManager.addTagUploadAction(TAG_GAME, GameConfig.gameBIUploadAction)
        OmniCommonBIManager.addTagUploadAction(TAG_WEBVIEW, webActionAction!!)

        addCommonParam(
            "game_id",
            GameConfig.gameId
        )

        // sdk_version is kept in this reporter's own globalParams, unlike game_id and
        // timestamp_gap, which go to the manager's common params. A null sdkVersion is silently
        // not recorded.
        putGlobalParam(
            "sdk_version",
            OmniSdkApiManager.getInstance().sdkVersion
        )

        addCommonParam(
            "timestamp_gap",
            0
        )
    }

    @JvmStatic
    fun removeCommonParam(key: String?) {
        // Null or blank keys are ignored rather than forwarded to the manager.
        if (key.isNullOrBlank()) return
        OmniCommonBIManager.removeCommonParam(key)
    }

    @JvmStatic
    fun putExtraInfo(key: String?, value: Any?) {
        // Null keys and values are dropped before storing, because ConcurrentHashMap throws on
        // null.
        if (key.isNullOrBlank() || value == null) return
        extraInfo[key] = value
    }

    @JvmStatic
    fun putSdkInfo(key: String?, value: Any?) {
        if (key.isNullOrBlank() || value == null) return
        sdkInfo[key] = value
    }

    // Parameters copied into every event logged through this reporter
    @JvmStatic
    fun putGlobalParam(key: String?, value: Any?) {
        if (key.isNullOrBlank() || value == null) return
        globalParams[key] = value
    }

    @JvmStatic
    fun addCommonParam(key: String, value: Any?) {
        OmniCommonBIManager.addCommonParam(key, value)
    }

    @JvmStatic
    fun addExtraInfo(extra: Map<String, Any>?) {
        // The parameter type already rules out null values, so putAll cannot hit
        // ConcurrentHashMap's null rejection.
        if (extra.isNullOrEmpty()) return
        this.extraInfo.putAll(extra)
    }

    private fun postLogEvent(
        tag: String,
        logType: String?,
        params: MutableMap<String, out Any?>?,
        forceUpload: Boolean
    ) {
        // Checking before posting means a blank type never queues work on the worker thread.
        if (logType.isNullOrBlank()) return
        ThreadHelper.postWorkThread { doLogEvent(tag, logType, params, forceUpload) }
    }

    @JvmStatic
    fun logSdkEventDefault(logType: String, params: MutableMap<String, out Any?>?) {
        logSdkEvent(logType, params, false)
    }

    @JvmStatic
    fun logSdkEventNoParams(logType: String) {
        logSdkEventDefault(logType, null)
    }

    @JvmStatic
    fun logSdkEvent(logType: String, params: MutableMap<String, out Any?>?, forceUpload: Boolean) {
        postLogEvent(TAG_SDK, logType, params, forceUpload)
    }

    @JvmStatic
    fun logGameEvent(logType: String?, params: MutableMap<String, out Any?>?, forceUpload: Boolean) {
        postLogEvent(TAG_GAME, logType, params, forceUpload)
    }

    @JvmStatic
    fun logWebviewEvent(logType: String?, params: MutableMap<String, out Any?>?) {
        postLogEvent(
            TAG_WEBVIEW, logType, params,
            false
        )
    }

    @JvmStatic
    fun logSdkJson(logType: String?, jsonParams: String?, forceUpload: Boolean) {
        if (logType.isNullOrBlank()) return
        ThreadHelper.postWorkThread { parseSdkJsonAndLog(jsonParams, logType, forceUpload) }
    }

    @JvmStatic
    fun logGameJson(logType: String?, jsonParams: String?, forceUpload: Boolean) {
        if (logType.isNullOrBlank()) return
        ThreadHelper.postWorkThread { parseJsonAndLogGame(jsonParams, logType, forceUpload) }
    }

    @JvmStatic
    fun logGameJsonStringified(logType: String?, jsonParams: String?, forceUpload: Boolean) {
        if (logType.isNullOrBlank()) return
        ThreadHelper.postWorkThread { parseGameJsonAndLog(jsonParams, logType, forceUpload) }
    }

    @JvmStatic
    fun logWebviewJson(logType: String?, params: JSONObject?) {
        // Conversion runs on the caller's thread. Any failure while reading the JSON yields null
        // params, and the event is still logged without them.
        val out = try {
            if (params == null) null else {
                val map = HashMap<String, Any?>()
                val it = params.keys()
                while (it.hasNext()) {
                    val k = it.next()
                    map[k] = params.get(k)
                }
                map
            }
        } catch (_: Exception) {
            null
        }
        logWebviewEvent(logType, out)
    }

    private fun doLogEvent(
        tag: String,
        logType: String?,
        params: MutableMap<String, out Any?>?,
        forceUpload: Boolean
    ) {
        logWithCommonParams(tag, logType, params, forceUpload)
    }

    private fun parseSdkJsonAndLog(jsonParams: String?, logType: String?, forceUpload: Boolean) {
        var map: MutableMap<String, Any?>? = null
        if (!jsonParams.isNullOrBlank()) {
            try {
                val json = JSONObject(jsonParams)
                val out = HashMap<String, Any?>()

                // If JSON has special key `add_omni_sdk_info`, convert it to a Map to merge
                if (json.has("add_omni_sdk_info")) {
                    // The nested object is copied into a HashMap so the `is Map` check in
                    // logWithCommonParams recognises it. If the key holds a non-object value, an
                    // empty map is stored, and the merge step later skips it.
                    val sdkAdd = HashMap<String, Any?>()
                    json.optJSONObject("add_omni_sdk_info")?.also { obj ->
                        obj.keys()?.forEach { ik -> sdkAdd[ik] = obj.get(ik) }
                    }
                    out["add_omni_sdk_info"] = sdkAdd
                    // Removing the key stops the loop below from overwriting the converted map
                    // with the raw JSON value.
                    json.remove("add_omni_sdk_info")
                }

                json.keys()?.forEach { key -> out[key] = json.get(key) }
                map = out
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        logWithCommonParams(TAG_SDK, logType, map, forceUpload)
    }

    private fun parseGameJsonAndLog(jsonParams: String?, logType: String?, forceUpload: Boolean) {
        var map: MutableMap<String, Any?>? = null
        if (!jsonParams.isNullOrBlank()) {
            try {
                val json = JSONObject(jsonParams)
                val stringMap = HashMap<String, Any?>()
                // Every value is stringified: {"lv":5,"p":{"a":1}} becomes lv="5" and
                // p="{\"a\":1}".
                json.keys()?.forEach { key ->
                    stringMap[key] = json.get(key).toString()
                }
                map = stringMap
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        logWithCommonParams(TAG_GAME, logType, map, forceUpload)
    }

    private fun parseJsonAndLogGame(jsonParams: String?, logType: String?, forceUpload: Boolean) {
        var map: MutableMap<String, Any?>? = null
        if (!jsonParams.isNullOrBlank()) {
            try {
                val json = JSONObject(jsonParams)
                val baseMap = HashMap<String, Any?>()
                // Values keep their parsed JSON types, so nested objects and arrays stay as
                // org.json objects.
                json.keys()?.forEach { key -> baseMap[key] = json.get(key) }
                map = baseMap
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        logWithCommonParams(TAG_GAME, logType, map, forceUpload)
    }

    private fun logWithCommonParams(
        tag: String,
        logType: String?,
        originParams: MutableMap<String, out Any?>?,
        forceUpload: Boolean
    ) {
        // Merge order sets precedence: global params first, then extra_info and sdk_info, then the
        // event's own params last. An event key such as "sdk_version" therefore wins over every
        // earlier value.
        val params = HashMap<String, Any?>(globalParams)
        if (extraInfo.isNotEmpty()) {
            params["extra_info"] = JSONObject(extraInfo).toString()
        }

        var sdkInfoMap: HashMap<String, Any?>? = null
        if (sdkInfo.isNotEmpty()) {
            // The copy lets per-event additions merge without changing the shared sdkInfo for
            // later events.
            sdkInfoMap = HashMap(sdkInfo)
        }

        try {
            // extract add_omni_sdk_info from originParams
            var addSdkMap: MutableMap<String, Any?>? = null
            // remove() takes the key out of the caller's map, so it is not copied raw into params
            // later. For example, sdkInfo {channel:a} plus add {channel:b, ver:2} gives sdk_info
            // {"channel":"b","ver":2}.
            val add = originParams?.remove("add_omni_sdk_info")
            if (add is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                addSdkMap = add as MutableMap<String, Any?>
            }
            if (!addSdkMap.isNullOrEmpty()) {
                if (sdkInfoMap == null) sdkInfoMap = HashMap()
                sdkInfoMap.putAll(addSdkMap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Neither the stored sdk info nor an addition was present, so "sdk_info" is omitted
        // entirely.
        if (!sdkInfoMap.isNullOrEmpty()) {
            params["sdk_info"] = JSONObject(sdkInfoMap).toString()
        }

        if (!originParams.isNullOrEmpty()) {
            params.putAll(originParams)
        }

        // Every caller has already rejected a blank logType, so orEmpty only satisfies the
        // non-null parameter type.
        @Suppress("UNCHECKED_CAST")
        OmniCommonBIManager.logEventSync(tag, logType.orEmpty(), params as Map<String, Any>, forceUpload)
    }
}
