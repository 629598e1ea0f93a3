/*
 * Sets up Sentry for the app and tags each outgoing event with login, activity and game details.
 * init records the game version and registers a beforeSend hook that calls modifySentryEvent.
 * sendEvent lets other code, such as CrashGuard, report a throwable as an INFO event, and that
 * event also passes through the hook. gameFlag and gameTime are read when an event is sent, so
 * values assigned later still reach later events.
 */
package com.wellevex.nosdk.security

import android.content.Context
import com.wellevex.common.env.EnvApiManager
import com.wellevex.common.utils.AppFrontDeskStateManager
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.AppOnlineTimeManager
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.data.AppDataStore
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions

object SentryReporter {

    private var gameVersion: String = ""

    var gameFlag: String = "unknown"

    var gameTime: String = "unknown"

    @JvmStatic
    fun init(context: Context) {
        SentryReporter.gameVersion = DeviceUtils.getVersionName(context)

        LogUtils.e("Enable the sentry, init sentry.")

        SentryAndroid.init(context) { options: SentryAndroidOptions ->
            options.dsn = EnvApiManager.pointAtBackend(options.dsn ?: "")
            options.beforeSend =
                SentryOptions.BeforeSendCallback { event, hint ->
                    modifySentryEvent(context, event, hint)
                    // The event is always returned, so the hook only enriches events and never
                    // drops them.
                    event
                }
        }
    }

    private fun modifySentryEvent(
        context: Context,
        event: SentryEvent,
        hint: Any?
    ) {
        // Events whose hint carries the cached-send marker are sent on without any of the tags
        // below being set.
        val isSendCache = hint.toString().contains("SendCachedEventHint")
        if (isSendCache) {
            return
        }

        event.environment = context.packageName
        event.setTag(
            "OMNI-LoginState",
            (AppDataStore.getInstance().currentUser != null).toString()
        )
        // With no current user, the safe call yields null and toString() produces the text "null"
        // rather than an empty tag.
        event.setTag(
            "OMNI-LoginChannel",
            AppDataStore.getInstance().currentUser?.loginChannel.toString()
        )
        event.setTag("OMNI-AppActiveTime", AppDataStore.getInstance().activeTime.toString())
        event.setTag("OMNI-FrontDesk", AppFrontDeskStateManager.isFrontDesk().toString())
        event.setTag("OMNI-OnlineTime", "${AppOnlineTimeManager.getAppOnlineTime().count} s")

        // Falls back when there is no user or its accountId is null. For example, no user and a
        // blank lastLoginSuccessUserId gives "unknown".
        var aid = AppDataStore.getInstance().currentUser?.accountId
        if (aid == null) {
            aid = AppDataStore.getInstance().lastLoginSuccessUserId
            if (aid.isNullOrBlank()) {
                aid = "unknown"
            }
        }
        event.setTag("OMNI-AID", aid)

        event.setTag("OMNI-SDK-VERSION", "1.24.0")
        // This tag stays empty until init has run.
        event.setTag("OMNI-GAME-VERSION", gameVersion)
        event.setTag("OMNI-GAME-FLAG", gameFlag)
        event.setTag("OMNI-GAME-TIME", gameTime)
    }

    @JvmStatic
    fun sendEvent(e: Throwable) {
        if (!GameConfig.enableSentry) {
            LogUtils.e("Disable the sentry, sendEvent failed.")
            return
        }
        val event = SentryEvent()
        event.throwable = e
        event.level = SentryLevel.INFO
        Sentry.captureEvent(event)
    }

}
