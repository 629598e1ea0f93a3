/*
 * Wraps Facebook app event logging behind a doNotSell flag that is computed once from the privacy
 * helper at construction and can later only be raised by markUnderage. When the flag is set at
 * construction, automatic event logging and advertiser ID collection are switched off and no
 * logger is created, so every log call stays a no-op. Each public method checks the flag first,
 * and the two setters return whether the SDK call was made.
 */
package com.wellevex.nosdk.logevent.facebook

import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.manager.UserPrivacyHelper
import org.json.JSONObject

/**
 * Facebook logEvent 管理器
 *
 * 1. 创建时如果 PrivacyManager 判定 doNotSell 或 optOut, 关闭 Facebook sdk 的自动事件记录和广告 ID 收集, 且不创建 appEventsLogger 对象
 * 2. 每次调用 logEvent 都会判断如果 doNotSell == true 则不记录事件
 */
internal class FacebookEventManager(context: Context) {

    /**
     * The false value is overwritten in init before any method can run, and nothing ever sets it
     * back to false.
     */
    private var doNotSell = false
    /**
     * Null exactly when doNotSell was true at construction, which is why every log call goes
     * through a safe call.
     */
    private val appEventsLogger: AppEventsLogger?

    init {
        doNotSell = UserPrivacyHelper.isDoNotSell(context) || UserPrivacyHelper.isOptOut(context)
        if (doNotSell) {
            LogUtils.d("user doNotSell or optOut, init FacebookAppEventManager with setAutoLogAppEventsEnabled(false), setAdvertiserIDCollectionEnabled(false)")
            FacebookSdk.setAutoLogAppEventsEnabled(false)
            FacebookSdk.setAdvertiserIDCollectionEnabled(false)
            appEventsLogger = null
        } else {
            LogUtils.d("user can sell and optIn, init FacebookAppEventManager normal.")
            appEventsLogger = AppEventsLogger.newLogger(context)
        }
    }

    /**
     * Only raises the flag: SDK settings applied earlier and an existing logger are left as they
     * are, but all later log and setter calls return early.
     */
    fun markUnderage() {
        LogUtils.d("Facebook logEvent handle underage, set doNotSell true")
        doNotSell = true
    }

    fun setAutoLogEnabled(context: Context?, enable: Boolean): Boolean {
        if (doNotSell) {
            LogUtils.d("user doNotSell or optOut, ignore setAutoLogAppEventsEnabled($enable)")
            return false
        }
        FacebookSdk.setAutoLogAppEventsEnabled(enable)
        return true
    }

    fun logEvent(event: String?) {
        if (doNotSell) {
            LogUtils.d("user doNotSell or optOut, ignore fb logEvent")
            return
        }
        appEventsLogger?.logEvent(event)
    }

    fun logEventWithParams(event: String?, params: Bundle?) {
        if (doNotSell) {
            LogUtils.d("user doNotSell or optOut, ignore fb logEvent")
            return
        }
        appEventsLogger?.logEvent(event, params)
    }

    /**
     * A null or blank string logs the event without parameters; otherwise each top-level value is
     * stored as its toString() text, e.g. {"level":3} puts the string "3" under key level.
     */
    fun logEventWithJsonParams(event: String?, paramsJsonStr: String?) {
        if (doNotSell) {
            LogUtils.d("user doNotSell or optOut, ignore fb logEvent")
            return
        }
        if (paramsJsonStr.isNullOrBlank()) {
            appEventsLogger?.logEvent(event)
            return
        }
        // 日志参数设置
        var params: Bundle? = null
        try {
            val jsonObject = JSONObject(paramsJsonStr)
            val bundle = Bundle()
            jsonObject.keys().forEach { key ->
                val value = jsonObject[key]
                bundle.putString(key, value.toString())
            }
            params = bundle
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 进行日志请求
        appEventsLogger?.logEvent(event, params)
    }

    fun setAdvertiserIdCollectionEnabled(context: Context?, enable: Boolean): Boolean {
        if (doNotSell) {
            LogUtils.d("user doNotSell or optOut, ignore setAdvertiserIDCollectionEnabled($enable)")
            return false
        }
        FacebookSdk.setAdvertiserIDCollectionEnabled(enable)
        return true
    }


}
