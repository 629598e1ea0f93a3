/*
 * Singleton entry point that the host app calls for push features. initPushSdk stores ids and
 * flags in PushConfig in every process. Only in the main process does it also build the Room
 * database, fill BI common parameters and start udid setup on a coroutine. Account registration
 * fetches the Firebase token and hands it to DeviceTokenReporter. Unregister and tag calls post
 * signed requests, and their outcome reaches the listeners through callback classes wrapped in
 * HttpCallbackWrapper. The Activity hooks feed handleIntent, which recognises push clicks,
 * delivers game data or caches it until a receive listener is set, opens deep links and logs click
 * events. Local notification scheduling is delegated to PushAlarmHelper.
 */
package com.wellevex.push

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.room.Room

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.wellevex.common.bi.OmniCommonBIManager
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.debugview.ToolsType
import com.wellevex.common.provider.OmniCommonToolInitProvider
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.network.HttpUtils
import com.wellevex.push.bean.Message
import com.wellevex.push.bean.NotificationParam
import com.wellevex.push.bi.BiLogger
import com.wellevex.push.config.PushConfig
import com.wellevex.push.constant.EventType
import com.wellevex.push.constant.PushApiUrl
import com.wellevex.push.data.PushPrefs
import com.wellevex.push.data.database.PushDatabaseHolder
import com.wellevex.push.data.database.PushSdkDatabase
import com.wellevex.push.handle.PushIntentFactory
import com.wellevex.push.listener.OnPushSdkListener
import com.wellevex.push.listener.OnReceiveMessageListener
import com.wellevex.push.listener.impl.MainThreadPushSdkListener
import com.wellevex.push.listener.impl.MainThreadReceiveMessageListener
import com.wellevex.push.manager.DeviceTokenReporter
import com.wellevex.push.manager.FcmMessageHandler
import com.wellevex.push.manager.HttpCallbackWrapper
import com.wellevex.push.manager.PushAlarmHelper
import com.wellevex.push.utils.FcmLog
import com.wellevex.push.utils.NotificationUtils
import com.safedk.android.utils.Logger

import java.net.URLDecoder

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object OmniPushSdkManager {

    /**
     * Listeners are held only inside their main-thread wrappers, and the getters below expose them
     * as the plain interfaces.
     */
    private var sdkListener: MainThreadPushSdkListener? = null
    private var receiveListener: MainThreadReceiveMessageListener? = null

    val pushSdkListener: OnPushSdkListener? get() = sdkListener

    val onReceiveMessageListener: OnReceiveMessageListener? get() = receiveListener

    /**
     * Must run before calls that read PushConfig. The process-name check means the database, BI
     * parameters and udid setup happen only in the process named after the package, while the
     * PushConfig fields are set in every process.
     */
    @JvmStatic
    fun initPushSdk(app: Application, gameId: Int, gameKey: String, debug: Boolean) {
        FcmLog.logDebug("Call init push sdk.")
        PushConfig.appContext = app.applicationContext
        PushConfig.gameId = gameId
        PushConfig.gameKey = gameKey
        PushConfig.verboseLog = debug
        // Reads a manifest meta-data flag and defaults to false when the key is absent.
        PushConfig.sentryEnabled = app.packageManager.getApplicationInfo(
            app.packageName,
            PackageManager.GET_META_DATA
        ).metaData.getBoolean("com.wellevex.nosdk.config.EnableSentry", false)

        // Only the main process sets up the database and BI parameters
        if (TextUtils.equals(AppUtils.getCurrentProcessName(app), app.packageName)) {
            FcmLog.sVerbose = PushConfig.verboseLog

            // The migrations must cover every schema step up to PushSdkDatabase's current version,
            // or Room fails when opening an older on-disk database.
            PushDatabaseHolder.database = Room.databaseBuilder(
                app,
                PushSdkDatabase::class.java,
                "push-sdk-database"
            )
                .addMigrations(
                    PushDatabaseHolder.migration1,
                    PushDatabaseHolder.migration2,
                    PushDatabaseHolder.migration3,
                    PushDatabaseHolder.migration4
                )
                .build()

            // BiLogger.commonParams is changed in place, so the sdk_version entry set below stays
            // in that shared map for later readers.
            val commonParams = BiLogger.commonParams

            // A missing or blank meta-data value falls back to "sdk.push". For example, a value of
            // "  " yields "sdk.push".
            val actionName = app.packageManager
                .getApplicationInfo(
                    app.packageName,
                    PackageManager.GET_META_DATA
                )
                .metaData.getString("com.wellevex.push.bi.sdkAction")?.takeIf {
                    it.isNotBlank()
                } ?: "sdk.push"
            OmniCommonBIManager.addTagUploadAction(
                "push_sdk",
                actionName
            )

            // When the core SDK class can be loaded, its getInstance().getSdkVersion() result
            // replaces this default. Any exception, or a null return, keeps the push version.
            var sdkVersion = "push_1.5.1"
            try {
                val sdkApiManagerClass = Class.forName("com.wellevex.nosdk.OmniSdkApiManager")
                val instance = sdkApiManagerClass.getMethod("getInstance").invoke(null)
                val version =
                    sdkApiManagerClass.getMethod("getSdkVersion").invoke(instance)?.toString()

                version?.let {
                    sdkVersion = it
                }
            } catch (e: Exception) {
                // OmniSdkApiManager is not available, keep the push sdk version
            }
            commonParams["sdk_version"] =
                sdkVersion

            // udid setup runs on GlobalScope, so initPushSdk returns before it finishes and the
            // coroutine is not bound to any lifecycle.
            GlobalScope.launch {
                initUdid(app)
            }
        }
    }


    /**
     * Passes gameId to setBadgeCount and gameKey to setRegId as written, then records both values
     * in the debug view.
     */
    fun initConfig(gameId: Int, gameKey: String) {
        FcmLog.logDebug("InitConfig, gameId = $gameId")
        PushConfig.setBadgeCount(gameId)
        PushConfig.setRegId(gameKey)
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL,
            ToolsType.PUSH_INIT,
            "gameId:${gameId}\ngameKey:${gameKey}}"
        )
    }

    fun enableLog(enable: Boolean) {
        FcmLog.logError("EnableLog $enable")
        FcmLog.setVerbose(enable)
    }

    /**
     * Intentionally does nothing beyond logging.
     */
    fun onAppCreate(app: Application) {
        FcmLog.logDebug("onAppCreate don't handle it, the omni core sdk had handle it")
    }

    /**
     * Runs in this order: the account id goes into PushConfig and the BI common params, then a
     * one-time push_register event fires, then the Firebase token is requested. The
     * "hadBILogPushRegister" flag is written before the event is logged, so the event fires at
     * most once while that preference persists.
     */
    fun registerPushAccountId(accountId: String) {
        PushConfig.accountId = accountId

        val commonParams = BiLogger.commonParams
        commonParams["sdk_account_id"] = accountId

        if (!SpUtils.getBoolean(
                OmniCommonToolInitProvider.getAppContext(),
                "hadBILogPushRegister"
            )
        ) {
            SpUtils.putBoolean(
                OmniCommonToolInitProvider.getAppContext(),
                "hadBILogPushRegister",
                true
            )
            BiLogger.logEvent("push_register", null, false)
        }

        // FirebaseMessaging.getInstance throws IllegalStateException when the default FirebaseApp
        // is not initialised. The catch initialises it from PushConfig.appContext and retries
        // once. A second failure is reported to the listener as a REGISTER_PUSH failure. If
        // appContext is null, the retry runs without initialisation.
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                onDeviceTokenComplete(accountId, task)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            PushConfig.appContext?.let { FirebaseApp.initializeApp(it) }
            try {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    onDeviceTokenComplete(accountId, task)
                }
            } catch (ex: IllegalStateException) {
                ex.printStackTrace()
                sdkListener?.onEventFailed(EventType.REGISTER_PUSH, "Get firebase deviceToken failure.")
            }
        }
    }

    /**
     * Sends the game id, PushConfig.udid, the account id, platform 2 and a millisecond timestamp.
     * Headers are signed from this same map, so every parameter must be added before
     * buildSignedHeaders is called. The result goes to UnregisterPushAccountCallback.
     */
    fun unregisterPushAccountId(accountId: String) {
        val websiteUrl = PushApiUrl.clearDeviceTokenUrl
        val callbackWrapper =
            HttpCallbackWrapper(UnregisterPushAccountCallback(accountId))
        val params: HashMap<String, Any> = HashMap()
        params["gameID"] = PushConfig.gameId
        params["udid"] = PushConfig.udid
        params["aid"] = accountId
        params["platform"] = 2
        params["time"] = System.currentTimeMillis()
        HttpUtils.post(
            websiteUrl, DeviceTokenReporter.buildSignedHeaders(params), params, callbackWrapper
        )
    }

    fun addNotificationChannels(context: Context, channelJsonArray: String) {
        NotificationUtils.createNotificationChannels(context, channelJsonArray)
    }

    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * On API 26 and above this opens the app's notification settings page by package extra. Older
     * versions open the app details page through a "package:" URI. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it.
     */
    fun goNotificationSettingPage(context: Context) {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
        }
        startContextActivityLogged(context, intent)
    }

    /**
     * A null argument still installs a wrapper around null, so pushSdkListener becomes non-null
     * after any call.
     */
    fun setPushSdkListener(listener: OnPushSdkListener?) {
        this.sdkListener = MainThreadPushSdkListener(listener)
    }

    /**
     * After installing the wrapper, this replays any message stored under the "gameData"
     * preference and then clears that entry, so a stored message is delivered once. If
     * Message.format returns null, nothing is delivered or cleared.
     */
    fun setOnReceiveMessageListener(listener: OnReceiveMessageListener?) {
        this.receiveListener = MainThreadReceiveMessageListener(listener)
        val stringSp = SpUtils.getString(OmniCommonToolInitProvider.getAppContext(), "gameData")
        Message.format(stringSp)?.let { message ->
            receiveListener?.onReceiveMessage(message)

            SpUtils.putString(OmniCommonToolInitProvider.getAppContext(), "gameData", null)
        }
    }

    /**
     * Logs a push_add event of type local. decodeByteArrayContent then runs on the same param
     * object before it is saved with no repeat interval.
     */
    fun setLocalNotification(
        context: Context,
        notificationParam: NotificationParam,
        delayMillis: Long
    ) {
        BiLogger.logEvent(
            "push_add",
            hashMapOf(
                "event_type" to "local",
                "push_id" to notificationParam.notificationId.toString()

            ),
            false
        )
        PushAlarmHelper.decodeByteArrayContent(notificationParam)
        PushAlarmHelper.saveNotification(
            context,
            notificationParam,
            delayMillis,
            0L,
            isRepeatNotification = false
        )
    }

    /**
     * Differs from setLocalNotification only in passing repeatMillis and isRepeatNotification =
     * true.
     */
    fun setLocalRepeatNotification(
        context: Context,
        notificationParam: NotificationParam,
        delayMillis: Long,
        repeatMillis: Long
    ) {
        BiLogger.logEvent(
            "push_add",
            hashMapOf(
                "event_type" to "local",
                "push_id" to notificationParam.notificationId.toString()

            ),
            false
        )
        PushAlarmHelper.decodeByteArrayContent(notificationParam)
        PushAlarmHelper.saveNotification(
            context,
            notificationParam,
            delayMillis,
            repeatMillis,
            isRepeatNotification = true
        )
    }

    /**
     * Goes through PushAlarmHelper only. Removing a notification already posted under this id is
     * done by removeNotification.
     */
    fun cancelLocalNotification(context: Context, notificationId: Int) {
        PushAlarmHelper.cancelAlarm(context, notificationId)
    }

    /**
     * The safe cast makes this a no-op when the service is not a NotificationManager.
     */
    fun removeNotification(context: Context, notificationId: Int) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(
            notificationId
        )
    }

    /**
     * Delegates to PushAlarmHelper.rescheduleAllAlarms and does not touch notifications already
     * shown.
     */
    fun cancelAllLocalNotification(context: Context) {
        PushAlarmHelper.rescheduleAllAlarms(context)
    }

    fun removeAllNotification(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
    }

    /**
     * Passes isIntentAvailable=false, so a click arriving here is logged as type "awake".
     * onNewIntent passes true and logs "alive".
     */
    fun onCreate(activity: Activity) {
        Log.e("FcmPushSdk", "onCreate")
        handleIntent(activity, activity.intent, false)
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        Log.e("FcmPushSdk", "onNewIntent")
        handleIntent(activity, intent, true)
    }

    /**
     * Only intents whose extras hold "google.message_id" or scheme "omni-push-sdk" go past the
     * early returns. A push counts as remote when push_type is absent or equals "push_remote". For
     * example, push_type "push_local" gives isRemote=false and event_type "local". A plain FCM
     * intent without "elva" or the omni scheme passes the check but triggers nothing.
     */
    @JvmStatic
    fun handleIntent(activity: Activity, intent: Intent?, isIntentAvailable: Boolean) {
        val extras = intent?.extras
        if (extras == null) {
            return
        }
        val isOmniPushIntent = extras.getString("scheme") == "omni-push-sdk"
        if (!extras.containsKey("google.message_id") && !isOmniPushIntent) {
            if (FcmLog.sVerbose || FcmLog.DEBUG) {
                Log.i("FcmPushSdk", "Don't need to handleIntent, because it is not a fcm or omniPush intent.")
            }
            return
        }

        val isOmniPushWithNforce: Boolean = extras.containsKey("elva")
        var isRemote = false

        if (isOmniPushIntent) {
            isRemote =
                !extras.containsKey("push_type") || (extras.getString("push_type") == "push_remote")
            handleBundle(activity, extras, isRemote)
        }

        // push_click is logged for omni-push intents and for intents carrying "elva". event_type
        // is "AiHelp" only in the "elva" case. Missing string extras are sent as "".
        if (isOmniPushWithNforce || isOmniPushIntent) {
            val params: HashMap<String, String> = hashMapOf(
                "type" to if (isIntentAvailable) "alive" else "awake",
                "event_type" to if (isOmniPushIntent && isRemote) "remote" else if (isOmniPushIntent && !isRemote) "local" else "AiHelp",
                "push_id" to extras.getString("push_id", ""),
                "taskid" to extras.getString("taskID", ""),
                "taskname" to extras.getString("taskName", ""),
                "aid" to extras.getString("aid", ""),
                "extra" to extras.getString("extra", ""),
            )

            BiLogger.logEvent("push_click", params, false)
        }

    }


    /**
     * Game data comes from "gameData" and falls back to "extra_info" when gameData is absent or
     * blank. For example, gameData "" with extra_info "x" gives "x". The message type is 0 for
     * remote and 1 for local. Without a receive listener the message is saved through PushPrefs
     * instead.
     */
    @JvmStatic
    fun handleBundle(activity: Activity, extras: Bundle, isRemote: Boolean) {
        FcmLog.logDebug("Handle omni push intent, isRemote = ${isRemote}, extras = ${extras}")
        if (extras.containsKey("gameData") || extras.containsKey("extra_info")) {
            var extraInfo = extras.getString("gameData")
            if (extraInfo.isNullOrBlank()) {
                extraInfo = extras.getString("extra_info")
            }
            val message = Message().apply {
                this.gameData = extraInfo ?: ""
                type = if (isRemote) 0 else 1
                receiveType = 1
            }

            val listener = receiveListener
            if (listener != null) {
                listener.onReceiveMessage(message)
            } else {
                FcmLog.logDebug("Save the game data in cache, wait for set the push sdk listener.")
                PushPrefs.saveGameData(message)
            }
        }

        // A deep link needs both "type" and "url". The url is URL-decoded as UTF-8 before
        // PushIntentFactory builds the intent. A null intent is skipped, and exceptions from
        // starting the activity are caught so a bad link does not crash the click handling.
        if (extras.containsKey("type") && extras.containsKey("url")) {
            val intent =
                PushIntentFactory.createIntent(
                    extras.getString("type"),
                    URLDecoder.decode(extras.getString("url"), "UTF-8")
                )
            if (intent != null) {
                try {
                    startActivityLogged(activity, intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

    }

    /**
     * A null or empty list is reported as an ADD_TAGS failure and no request is sent. Otherwise
     * the tags are joined with commas, so ["vip","eu"] becomes "vip,eu". The list itself also goes
     * to AddTagsCallback for its debug entry.
     */
    fun addTagsWithAccount(accountId: String, tags: List<String>?) {
        if (tags.isNullOrEmpty()) {
            val errorInfo = "tags is null."
            Log.e("FcmPushSdk", errorInfo)
            sdkListener?.onEventFailed(EventType.ADD_TAGS, errorInfo)
            return
        }

        val tagsString = StringBuilder().apply {
            tags.forEachIndexed { index, item ->
                append(item)
                if (index != tags.size - 1) {
                    append(",")
                }
            }
        }.toString()

        val websiteUrl = PushApiUrl.addUserTagsUrl
        val callbackWrapper = HttpCallbackWrapper(AddTagsCallback(tags))
        val params: HashMap<String, Any> = HashMap()
        params["gameID"] = PushConfig.gameId
        params["aids"] = accountId
        params["tags"] = tagsString
        params["time"] = System.currentTimeMillis()

        HttpUtils.post(
            websiteUrl, DeviceTokenReporter.buildSignedHeaders(params), params, callbackWrapper
        )
    }


    /**
     * Mirrors addTagsWithAccount with the REMOVE_TAGS event and a different URL.
     * RemoveTagsCallback receives no tag list.
     */
    fun removeTagsWithAccount(accountId: String, tags: List<String>?) {
        if (tags.isNullOrEmpty()) {
            val errorInfo = "tags is null."
            Log.e("FcmPushSdk", errorInfo)
            sdkListener?.onEventFailed(EventType.REMOVE_TAGS, errorInfo)
            return
        }

        val tagsString = StringBuilder().apply {
            tags.forEachIndexed { index, item ->
                append(item)
                if (index != tags.size - 1) {
                    append(",")
                }
            }
        }.toString()

        val websiteUrl = PushApiUrl.removeAccountTagsUrl
        val callbackWrapper = HttpCallbackWrapper(RemoveTagsCallback())
        val params: HashMap<String, Any> = HashMap()
        params["gameID"] = PushConfig.gameId
        params["aids"] = accountId
        params["tags"] = tagsString
        params["time"] = System.currentTimeMillis()

        HttpUtils.post(
            websiteUrl, DeviceTokenReporter.buildSignedHeaders(params), params, callbackWrapper
        )
    }

    /**
     * Sends only the game id and account id, with no timestamp, before signing.
     */
    fun resetTagsWithAccount(accountId: String) {
        val websiteUrl = PushApiUrl.resetAccountTagsUrl
        val callbackWrapper = HttpCallbackWrapper(ResetTagsCallback())
        val params: HashMap<String, Any> = HashMap()
        params["gameID"] = PushConfig.gameId
        params["aid"] = accountId

        HttpUtils.post(
            websiteUrl, DeviceTokenReporter.buildSignedHeaders(params), params, callbackWrapper
        )
    }

    /**
     * Token refresh and message handling are both delegated to FcmMessageHandler unchanged.
     */
    fun handleOnNewToken(context: Context, token: String) {
        FcmMessageHandler.handleNewToken(context, token)
    }

    fun handleOnMessageReceived(context: Context, remoteMessage: RemoteMessage) {
        FcmMessageHandler.handleRemoteMessage(context, remoteMessage)
    }

    /**
     * The log line is written even when the intent is null, and then the method returns without
     * starting anything. Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
     * goNotificationSettingPage sets.
     */
    @JvmStatic
    fun startContextActivityLogged(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) return
        context.startActivity(intent)
    }

    @JvmStatic
    fun startActivityLogged(activity: Activity, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) return
        activity.startActivity(intent)
    }

    @JvmStatic
    fun onDeviceTokenComplete(accountId: String, task: Task<String?>) {
        if (!task.isSuccessful) {
            val errorInfo = "Get firebase deviceToken failure."
            Log.e("FcmPushSdk", errorInfo)
            sdkListener?.onEventFailed(EventType.REGISTER_PUSH, errorInfo)
            return
        }

        val token = task.result
        if (token != null) {
            DeviceTokenReporter.reportDeviceToken(
                token, accountId, RegisterPushAccountCallback(accountId)
            )
        }
    }
}
