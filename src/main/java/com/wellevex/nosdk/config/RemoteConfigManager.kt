/*
 * Wraps Firebase Remote Config behind calls that report results as fastjson-encoded JSON strings.
 * When the Remote Config classes are absent at runtime, these calls fall back to logged failures
 * or zero-like values. init must run first: it gets the Firebase instance, applies XML defaults if
 * the app ships them, sets fetch throttling and timeout, and registers a real-time update
 * listener. fetch, activate and fetchAndActivate each start a Firebase task. When a task
 * completes, they log all keys, pass a JSON result to the caller's callback and, only on success,
 * send an analytics event. The typed getters read values directly from the same instance.
 */
package com.wellevex.nosdk.config

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ResourceUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.callback.OnFirebaseRemoteConfigFetchAndActivateCallback
import com.wellevex.nosdk.callback.OnFirebaseRemoteConfigUpdateCallback

/*
 * Firebase Remote Config。
 */
internal class RemoteConfigManager {

    /**
     * Result of a class-presence check on the Remote Config class name. Every public method tests
     * it first and returns a failure or default value when it is false.
     */
    private val libsAvailable = ClassCheckUtils.classIsExist("com.google.firebase.remoteconfig.FirebaseRemoteConfig")

    /**
     * Set by init and read by the real-time listener each time an update or error arrives.
     */
    private var updateCallback: OnFirebaseRemoteConfigUpdateCallback? = null

    /**
     * Null until init runs. Before that, every Firebase call below is skipped through the
     * safe-call operator, so fetch, activate and fetchAndActivate start no task and never reach
     * their callbacks.
     */
    private var remoteConfig: FirebaseRemoteConfig? = null

    // 标记初始化
    private var initialized = false

    /* 初始化 */
    fun init(
        context: Context,
        minimumFetchIntervalInSeconds: Long,
        fetchTimeoutInSeconds: Long,
        onUpdateCallback: OnFirebaseRemoteConfigUpdateCallback?
    ) {
        if (!libsAvailable) {
            LogUtils.e("Call FirebaseRemoteConfig, miss FirebaseRemoteConfig libs.")
            return
        }
        if (initialized) {
            LogUtils.e("FirebaseRemoteConfig has been init.")
            return
        }
        LogUtils.d("Call FirebaseRemoteConfig Init")
        // Marked before the setup steps so that any later init call is rejected by the check
        // above.
        initialized = true
        remoteConfig = Firebase.remoteConfig
        val application = context.applicationContext
        // Defaults come from an XML resource looked up by name, and only a positive id is applied.
        val remoteConfigDefaultResId = ResourceUtils.getResId(application, "xml", "remote_config_defaults")
        LogUtils.d("The remoteConfigDefaultResId = $remoteConfigDefaultResId")
        if (remoteConfigDefaultResId > 0) {
            remoteConfig?.setDefaultsAsync(remoteConfigDefaultResId)
        }

        LogUtils.d("The firebase remoteConfig minimumFetchIntervalInSeconds=${minimumFetchIntervalInSeconds} s")
        LogUtils.d("The firebase remoteConfig fetchTimeoutInSeconds=${fetchTimeoutInSeconds} s")
        // Like setDefaultsAsync above, this call is asynchronous, and its task is not waited on
        // here.
        remoteConfig?.setConfigSettingsAsync(
            remoteConfigSettings {
                setMinimumFetchIntervalInSeconds(minimumFetchIntervalInSeconds)
                setFetchTimeoutInSeconds(fetchTimeoutInSeconds)
            }
        )

        // The listener only forwards Firebase's real-time update events. Updated values are
        // fetched but stay inactive until activate or fetchAndActivate is called.
        updateCallback = onUpdateCallback
        remoteConfig?.addOnConfigUpdateListener(
            object : ConfigUpdateListener {
                override fun onError(error: FirebaseRemoteConfigException) {
                    LogUtils.d("RemoteConfig update error, message = ${error.message}")

                    // Errors use the same shape as updates, e.g. success false, configUpdate as an
                    // empty array and msg as the error text, so callers parse one format.
                    val result = JSONObject()
                    result["success"] = false
                    result["configUpdate"] = emptyList<String>()
                    result["msg"] = error.message ?: ""
                    updateCallback?.onError(JSON.toJSONString(result))
                }

                override fun onUpdate(configUpdate: ConfigUpdate) {
                    LogUtils.d("RemoteConfig update, configUpdateKeys = ${configUpdate.updatedKeys}")

                    val result = JSONObject()
                    result["success"] = true
                    // updatedKeys is the set of parameter keys whose values changed, serialized as
                    // a JSON array.
                    result["configUpdate"] = configUpdate.updatedKeys
                    result["msg"] = "success"
                    updateCallback?.onUpdate(JSON.toJSONString(result))
                }
            }
        )
    }

    /*
     * Activates fetched Remote Config parameter values.
     */
    fun activate(callback: OnFirebaseRemoteConfigFetchAndActivateCallback?) {
        if (!libsAvailable) {
            LogUtils.e("Call FirebaseRemoteConfig, miss FirebaseRemoteConfig libs.")
            callback?.onFailed("miss FirebaseRemoteConfig libs")
            return
        }
        // Firebase's activate task yields true only when this call made newly fetched values
        // active, and false otherwise.
        val task = remoteConfig?.activate()
        task?.addOnCompleteListener { task -> onActivateComplete(callback, task) }
    }

    /**
     * Runs from Firebase's completion listener. On failure, it passes the exception message, or
     * "activate fail" if there is none, to onFailed and logs no analytics event.
     */
    private fun onActivateComplete(callback: OnFirebaseRemoteConfigFetchAndActivateCallback?, task: Task<Boolean>) {
        if (!task.isSuccessful) {
            LogUtils.e("RemoteConfig activate fail", task.exception)
            callback?.onFailed(task.exception?.message ?: "activate fail")
            return
        }

        val update = task.result
        LogUtils.e("RemoteConfig activate success, update = $update")
        // Writes every key with its string value to the debug log, including keys that only have
        // default values.
        val allSet = remoteConfig?.all
        allSet?.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val value = entry.value.asString()
                LogUtils.d("key = ${entry.key}, value = $value")
            }
        }

        // If the call changed values, the callback receives success true, msg "success" and
        // changed true, and the event below carries code 1. With no change, they carry false and
        // 0.
        val result = JSONObject()
        result["success"] = true
        result["msg"] = "success"
        result["changed"] = update
        callback?.onSuccess(JSON.toJSONString(result))
        BiReporter.logSdkEventDefault(
            "remoteconfig_activate_suc",
            mutableMapOf<String, Any>().apply {
                put("code", if (update) 1 else 0)
                put("msg", "success")
            }
        )
    }

    /*
     * Fetches and activates Remote Config parameter values from the Firebase
     * Remote Config backend, so that the app uses the latest values.
     */
    fun fetchAndActivate(callback: OnFirebaseRemoteConfigFetchAndActivateCallback?) {
        if (!libsAvailable) {
            LogUtils.e("Call FirebaseRemoteConfig, miss FirebaseRemoteConfig libs.")
            callback?.onFailed("miss FirebaseRemoteConfig libs")
            return
        }
        // Uses the minimum fetch interval set in init, so within that interval cached values may
        // be activated instead of new ones from the backend.
        val task = remoteConfig?.fetchAndActivate()
        task?.addOnCompleteListener { task -> onFetchAndActivateComplete(callback, task) }
    }

    /**
     * Same reporting as onActivateComplete under the fetchAndActivate names. changed is true only
     * when newly fetched values became active.
     */
    private fun onFetchAndActivateComplete(callback: OnFirebaseRemoteConfigFetchAndActivateCallback?, task: Task<Boolean>) {
        if (!task.isSuccessful) {
            LogUtils.e("RemoteConfig fetchAndActivate fail", task.exception)
            callback?.onFailed(task.exception?.message ?: "fetchAndActivate fail")
            return
        }

        val update = task.result
        LogUtils.e("RemoteConfig fetchAndActivate success, update = $update")
        val allSet = remoteConfig?.all
        allSet?.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val value = entry.value.asString()
                LogUtils.d("key = ${entry.key}, value = $value")
            }
        }

        val result = JSONObject()
        result["success"] = true
        result["msg"] = "success"
        result["changed"] = update
        callback?.onSuccess(JSON.toJSONString(result))
        BiReporter.logSdkEventDefault(
            "remoteconfig_fetch_and_activate_suc",
            mutableMapOf<String, Any>().apply {
                put("code", if (update) 1 else 0)
                put("msg", "success")
            }
        )
    }

    /*
     * Set default parameters by passing a JSON object of string representations.
     */
    fun setDefaults(jsonString: String) {
        if (!libsAvailable) {
            LogUtils.e("Call FirebaseRemoteConfig, miss FirebaseRemoteConfig libs.")
            return
        }
        try {
            // Malformed JSON is logged. No defaults change.
            val map = JSON.parseObject(jsonString, HashMap<String, Any>().javaClass) as Map<String, Any>
            // Each value keeps the type fastjson parsed it as. For example, a number in the JSON
            // becomes a numeric default for that key.
            remoteConfig?.setDefaultsAsync(map)
        } catch (e: Exception) {
            LogUtils.e("RemoteConfig setDefaults fail, invalid json", e)
        }
    }

    /*
     * Fetches config data from the backend servers.
     */
    fun fetch(minimumFetchIntervalInSeconds: Int, callback: OnFirebaseRemoteConfigFetchAndActivateCallback?) {
        if (!libsAvailable) {
            LogUtils.e("Call FirebaseRemoteConfig, miss FirebaseRemoteConfig libs.")
            callback?.onFailed("miss FirebaseRemoteConfig libs")
            return
        }
        // This interval applies to this call only and replaces the one set in init. A value of 0
        // asks Firebase to fetch however recent the cache is. Fetched values stay inactive until
        // activate runs.
        val task = remoteConfig?.fetch(minimumFetchIntervalInSeconds.toLong())
        task?.addOnCompleteListener { task -> onFetchComplete(callback, task) }
    }

    /**
     * A fetch task carries no value, so the success JSON has no changed field and the analytics
     * code is always 1.
     */
    private fun onFetchComplete(
        callback: OnFirebaseRemoteConfigFetchAndActivateCallback?,
        task: Task<Void>
    ) {
        if (!task.isSuccessful) {
            LogUtils.e("RemoteConfig fetch fail", task.exception)
            callback?.onFailed(task.exception?.message ?: "fetch fail")
            return
        }

        val update = task.result
        LogUtils.e("RemoteConfig fetch success, update = $update")
        val allSet = remoteConfig?.all
        allSet?.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val value = entry.value.asString()
                LogUtils.d("key = ${entry.key}, value = $value")
            }
        }

        val result = JSONObject()
        result["success"] = true
        result["msg"] = "success"
        callback?.onSuccess(JSON.toJSONString(result))
        BiReporter.logSdkEventDefault(
            "remoteconfig_fetch_suc",
            mutableMapOf<String, Any>().apply {
                put("code", 1)
                put("msg", "success")
            }
        )
    }

    /**
     * Returns an empty string for unknown keys or before init. The value is read twice, once for
     * the log and once for the result.
     */
    fun getString(configName: String): String {
        if (!libsAvailable) {
            return ""
        }
        LogUtils.d("Call getString, configName = $configName")
        LogUtils.d("Call getString, result = ${remoteConfig?.getValue(configName)?.asString() ?: ""}")
        return remoteConfig?.getValue(configName)?.asString() ?: ""
    }

    fun getLong(configName: String): Long {
        if (!libsAvailable) {
            return 0L
        }
        // asLong throws IllegalArgumentException when the stored string is not a number, e.g.
        // "abc", and that case returns 0L. An unknown key also gives 0L.
        return try {
            LogUtils.d("Call getLong, configName = $configName")
            LogUtils.d("Call getLong, result = ${remoteConfig?.getValue(configName)?.asLong() ?: ""}")
            remoteConfig?.getValue(configName)?.asLong() ?: 0L
        } catch (e: IllegalArgumentException) {
            0L
        }
    }

    fun getDouble(configName: String): Double {
        if (!libsAvailable) {
            return 0.0
        }
        // Same conversion rules as getLong: "1.5" gives 1.5, while a non-numeric string throws and
        // gives 0.0.
        return try {
            LogUtils.d("Call getDouble, configName = $configName")
            LogUtils.d("Call getDouble, result = ${remoteConfig?.getValue(configName)?.asDouble() ?: ""}")
            remoteConfig?.getValue(configName)?.asDouble() ?: 0.0
        } catch (e: IllegalArgumentException) {
            0.0
        }
    }

    fun getBoolean(configName: String): Boolean {
        if (!libsAvailable) {
            return false
        }
        // A string Firebase does not accept as a boolean, such as "maybe", throws
        // IllegalArgumentException and gives false.
        return try {
            LogUtils.d("Call getBoolean, configName = $configName")
            LogUtils.d("Call getBoolean, result = ${remoteConfig?.getValue(configName)?.asBoolean() ?: ""}")
            remoteConfig?.getValue(configName)?.asBoolean() ?: false
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
