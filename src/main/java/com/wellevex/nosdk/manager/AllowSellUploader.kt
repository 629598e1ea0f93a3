/*
 * Sends a login channel's email address and the user's sell-data consent to the server, and reads
 * both settings back. uploadAllowSellState first writes the consent state and its source as JSON
 * to SharedPreferences under "<accountId>_allowSellState". UploadAllowSellTask then uploads
 * whatever that key holds; its callback deletes the key on success or reschedules the same
 * ScheduledRunnable on failure. The companion-level retryTask is the single pending retry shared
 * by every user, so a new upload or a new failure cancels the previous one.
 * restoreCachedAllowSellState re-sends any value that an earlier upload left in preferences.
 */
package com.wellevex.nosdk.manager

import android.content.Context
import com.wellevex.common.provider.OmniCommonToolInitProvider
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ScheduledRunnable
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.TimerManager
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.bean.AllowSellHelper
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi
import org.json.JSONObject
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 上传用户是否允许接收宣传邮件或者允许sdk销售数据
 */
internal class AllowSellUploader {
    companion object {
        /**
         * Handle of the retry most recently posted through TimerManager; it is nulled only when an
         * unfinished task is cancelled, so a finished handle can remain until it is replaced.
         */
        private var retryTask: ScheduledFuture<*>? = null

        @JvmStatic
        fun saveUserInfo(sdkToken: String?, channelId: Int, channelUserMail: String?) {
            // Opted-out users never have their mail address sent, whatever the channel.
            if (UserPrivacyHelper.isOptOut(OmniCommonToolInitProvider.getAppContext())) {
                LogUtils.d("user optOut don't saveUserInfo(mail)")
                return
            }

            //只处理指定的登录渠道
            if (channelId != ChannelType.LOGIN_FACE_BOOK.channelId && channelId != ChannelType.LOGIN_GOOGLE_PLAY.channelId && channelId != ChannelType.LOGIN_WELLEVEX_163.channelId) {
                LogUtils.d("saveUserInfo, channelId=$channelId, ignore.")
                return
            }

            if (sdkToken.isNullOrBlank()) {
                LogUtils.e("saveUserInfo, omni sdk token is null.Ignore.")
                return;
            }

            if (channelUserMail.isNullOrBlank()) {
                LogUtils.d("saveUserInfo, channelUserMail is null or blank.Ignore.")
                return
            }

            LogUtils.d("saveUserInfo, channelId=$channelId, mail=$channelUserMail")
            // SaveUserInfoCallback only logs the outcome; nothing is cached or retried for this
            // request.
            SdkApi.saveUserInfo(sdkToken, channelId, channelUserMail, SaveUserInfoCallback())
        }

        fun getAllowMail(callback: OnSdkCallback<Int>) {
            val currentUser = AppDataStore.getInstance().currentUser
            if (currentUser == null) {
                callback.onFailed(10011, "Login first.")
                return
            }

            SdkApi.queryMailAllowState(currentUser, GetAllowMailCallback(callback))
        }

        fun setAllowSellState(allowSellState: Int, from: String, callback: OnSdkCallback<Any?>?) {
            // The value is checked before context and login, so an illegal value reports 10000
            // even when no user is logged in.
            if (!AllowSellHelper.isAllowSell(allowSellState)) {
                callback?.onFailed(10000, "setAllowSellState: $allowSellState, is illegal.")
                return
            }

            val context = OmniSdkApiManager.getAppContext()
            if (context == null) {
                callback?.onFailed(10003, "Context is null")
                return
            }

            val currentUser = AppDataStore.getInstance().currentUser
            if (currentUser == null) {
                callback?.onFailed(10011, "Login first.")
                return
            }

            // saveCache is true, so the new state replaces any cached one before the first attempt
            // starts.
            uploadAllowSellState(context, currentUser, allowSellState, from, true)
            // Success means the state was cached and an upload launched, not that the server
            // accepted it; a failed upload shows up only in retries and logs.
            callback?.onSuccess(null)
        }

        fun getAllowSellState(callback: OnSdkCallback<Int>) {
            val currentUser = AppDataStore.getInstance().currentUser
            if (currentUser == null) {
                callback.onFailed(10011, "Login first.")
                return
            }

            // A null body or a missing allowSell field reaches the caller as 0.
            SdkApi.queryAllowSellState(currentUser.getToken(), GetAllowSellCallback(callback))
        }

        /**
         * 本地可能缓存着没成功上传的allowSellState，这时候要重新上传
         */
        fun restoreCachedAllowSellState(context: Context, user: User) {
            // This is the same key uploadAllowSellState writes, and a value still present has not
            // been confirmed by the server.
            val accountId = user.accountId
            val key = accountId + "_allowSellState"
            val logSellState = SpUtils.getString(context, key)
            if (!logSellState.isNullOrBlank()) {
                LogUtils.d("user[$accountId] exist upload fail's allowSellState=$logSellState")
                try {
                    val jsonObject = JSONObject(logSellState)
                    val allowSellState = jsonObject.getInt("state")
                    val from = jsonObject.getString("from")
                    // saveCache is false because this value is already the cached one; a corrupt
                    // entry ends in the catch and stays in preferences.
                    uploadAllowSellState(context, user, allowSellState, from, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                LogUtils.d("user[$accountId] not exist upload fail's allowSellState")
            }
        }

        private fun uploadAllowSellState(context: Context, user: User, allowSellState: Int, from: String, saveCache: Boolean) {
            // Only one retry may be pending, so an unfinished one is cancelled before the attempt
            // started below can run alongside it.
            retryTask?.let {
                if (!it.isDone) {
                    LogUtils.d("uploadUserAllowSellState, exist retry task, cancel and remove it")
                    it.cancel(true)
                    retryTask = null
                }
            }

            val accountId = user.accountId
            val key = accountId + "_allowSellState"
            if (saveCache) {
                // If building the JSON throws, "" is stored, and UploadAllowSellTask treats that
                // blank entry as nothing to upload.
                var cacheValue = ""
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("state", allowSellState)
                    jsonObject.put("from", from)
                    cacheValue = jsonObject.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                SpUtils.putString(context, key, cacheValue)
            }

            // Evaluates to 120 and is passed as the maximum, together with base 1 and multiple 2,
            // all in seconds.
            val retryTimeLimitTs = TimeUnit.SECONDS.toSeconds(120L)
            val retryRunnable = ScheduledRunnable.Builder()
                    .setBaseScheduledTime(1f)
                    .setScheduledMultiple(2f)
                    .setMaxScheduledTime(retryTimeLimitTs)
                    .setTimeUnit(TimeUnit.SECONDS)
                    .setRunnable(UploadAllowSellTask(context, key, user))
                    .build()
            // The first attempt runs directly from here; later attempts reuse this
            // ScheduledRunnable through TimerManager in UploadAllowSellCallback.onFailure.
            retryRunnable.run()
        }

        private class GetAllowMailCallback internal constructor(private val callback: OnSdkCallback<Int>) : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                // A null body or a missing allowMail field yields 0.
                callback.onSuccess(data?.optInt("allowMail") ?: 0)
            }

            override fun onFailure(code: Int, msg: String?) {
                callback.onFailed(code, msg)
            }
        }

        private class GetAllowSellCallback internal constructor(private val callback: OnSdkCallback<Int>) : SdkApi.ApiCallback {

            override fun onSuccess2(data: JSONObject?) {
                callback.onSuccess(data?.optInt("allowSell") ?: 0)
            }

            override fun onFailure(code: Int, msg: String?) {
                callback.onFailed(code, msg)
            }
        }

        private class SaveUserInfoCallback : SdkApi.ApiCallback {

            override fun onSuccess2(data: JSONObject?) {
                LogUtils.d("saveUserInfo success, data=$data")
            }

            override fun onFailure(code: Int, msg: String?) {
                LogUtils.e("saveUserInfo fail, code = $code, msg = $msg")
            }
        }

        /**
         * 上传用户的销售数据授权
         */
        private class UploadAllowSellTask internal constructor(private val context: Context, private val key: String, private val user: User) : ScheduledRunnable.Runnable {
            /**
             * The cache is read each time the task runs rather than captured, so every retry
             * uploads the newest state saved for this user.
             */
            override fun run(runnable: ScheduledRunnable) {
                val cacheValue = SpUtils.getString(context, key)
                // This is empty once a successful upload has removed the key, so a late retry does
                // nothing.
                if (cacheValue.isNullOrBlank()) {
                    LogUtils.d("uploadAllowSell ignore,user:${user.getAccountId()} no exist upload state")
                    return
                }

                val logPrefix = "uploadAllowSell user:${user.getAccountId()}, $cacheValue"
                try {
                    val jsonObject = JSONObject(cacheValue)
                    LogUtils.d(logPrefix)
                    val allowSellState = jsonObject.getInt("state")
                    val from = jsonObject.getString("from")
                    // The exact string read here goes to the callback, which compares it with the
                    // cache before deleting anything.
                    SdkApi.setAllowSell(user.getToken(), allowSellState, from, UploadAllowSellCallback(logPrefix, key, cacheValue, context, runnable))
                } catch (e: Exception) {
                    // A parse failure is only printed: nothing is uploaded and no retry is
                    // scheduled.
                    e.printStackTrace()
                }
            }

            private class UploadAllowSellCallback internal constructor(private val logPrefix: String, private val key: String, private val uploadedValue: String, private val context: Context, private val runnable: ScheduledRunnable) : SdkApi.ApiCallback {

                override fun onSuccess2(data: JSONObject?) {
                    LogUtils.d("$logPrefix, success")
                    // A newer value stored since this upload started is kept for its own upload.
                    if (SpUtils.getString(context, key) != uploadedValue) {
                        return
                    }
                    LogUtils.d("remove cache state => " + key)
                    // After removal, restoreCachedAllowSellState and any later run of the task
                    // find nothing to send.
                    SpUtils.remove(context, key)
                }

                override fun onFailure(code: Int, msg: String?) {
                    LogUtils.d("$logPrefix, fail, msg = $msg")

                    // A retry posted meanwhile by another upload, possibly for another user, is
                    // cancelled so that only this one stays pending.
                    retryTask?.let {
                        if (!it.isDone) {
                            LogUtils.d("$logPrefix, fail exist retry task, cancel it")
                            it.cancel(true)
                        }
                    }

                    // Re-posts the same ScheduledRunnable; the wait before each new attempt is
                    // decided by ScheduledRunnable and TimerManager.
                    retryTask = TimerManager.postScheduledRunnable(runnable)
                }
            }
        }
    }
}
