/*
 * Handles incoming FCM messages and token refreshes for the push SDK. handleRemoteMessage drops
 * any message whose data lacks the omni-push-sdk scheme. It passes a gameData payload to the
 * registered listener, or stores it in PushPrefs until a listener is set. Only when the message
 * also has a notification block does it build a NotificationParam, with a PendingIntent that
 * relaunches the app carrying the message data. If there is an image, downloadImageAndNotify runs
 * on a worker thread and blocks on the Glide download; otherwise the notification is shown at
 * once. handleNewToken reports the new token only when an account id is already known.
 */
package com.wellevex.push.manager

import android.app.PendingIntent
import android.content.Context
import android.os.Build
import com.bumptech.glide.Glide
import com.google.firebase.messaging.RemoteMessage
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.push.OmniPushSdkManager
import com.wellevex.push.bean.Message
import com.wellevex.push.bean.NotificationParam
import com.wellevex.push.config.PushConfig
import com.wellevex.push.data.PushPrefs
import com.wellevex.push.utils.FcmLog
import com.wellevex.push.utils.NotificationUtils

/**
 * FCM 消息分发与显示管理类
 */
object FcmMessageHandler {

    /**
     * 收到Firebase的messaging，显示通知栏，消息分为两种，有的消息带notification内容，有的消息为data消息，带gameData
     */
    fun handleRemoteMessage(context: Context, remoteMessage: RemoteMessage) {
        val dataMap = remoteMessage.data
        val messageId = remoteMessage.messageId
        FcmLog.logDebug("FcmService receive message, data = $dataMap, messageId = $messageId")

        // 判断是否为omni push sdk的消息
        val scheme = remoteMessage.data["scheme"]
        // A missing scheme is null, so such messages are ignored as well.
        if (scheme != "omni-push-sdk") {
            FcmLog.logError("It's not the omni sdk push, ignored. The scheme is $scheme")
            return
        }

        // 1.判断是否使用了gameData
        if (remoteMessage.data.containsKey("gameData")) {
            val gameData = remoteMessage.data["gameData"]
            FcmLog.logDebug("gameData=$gameData")
            val message = Message()
            message.gameData = gameData ?: ""
            message.type = 0
            message.receiveType = 0
            val listener = OmniPushSdkManager.onReceiveMessageListener
            if (listener != null) {
                listener.onReceiveMessage(message)
            } else {
                FcmLog.logDebug("Save the game data in cache, wait for set the push sdk listener.")
                // Without a listener, the payload is stored rather than dropped.
                PushPrefs.saveGameData(message)
            }
        }

        // 2.是否含通知显示配置
        val notification = remoteMessage.notification ?: return
        // 填充通知栏数据
        FcmLog.logDebug("imageUrl = " + notification.imageUrl)
        FcmLog.logDebug("channel=" + notification.channelId)
        FcmLog.logDebug("Message Notification Body: " + notification.body)

        val param = NotificationParam()
        // The same messageId always gives the same id; a null messageId gives 0, so all such
        // notifications share one id and one PendingIntent request code.
        param.notificationId = remoteMessage.messageId?.hashCode() ?: 0
        FcmLog.logDebug("notificationId = ${param.notificationId}")
        param.title = notification.title ?: ""
        param.messageContentText = notification.body ?: ""
        param.pushChannelId = notification.channelId ?: ""
        val launchIntent = context.packageManager?.getLaunchIntentForPackage(context.packageName)
        // With no launcher activity nothing is shown, although any gameData has already been
        // delivered above.
        if (launchIntent == null) {
            FcmLog.logError("The launch intent for package[${context.packageName}] is null.")
            return
        }
        // 传递一些必要的数据过去
        launchIntent.putExtra("push_type", "push_remote")
        launchIntent.putExtra("scheme", "omni-push-sdk")
        // Data entries are copied after the two fixed extras, so a data key named push_type or
        // scheme overwrites them.
        for (key in dataMap.keys) {
            launchIntent.putExtra(key, dataMap[key])
        }
        // 如果有gameData，则移除该extra
        val bundle = launchIntent.extras
        // The gameData payload has already gone to the listener or PushPrefs, so it is left out of
        // the launch intent.
        if (bundle != null && bundle.containsKey("gameData")) {
            launchIntent.removeExtra("gameData")
        }
        // FLAG_IMMUTABLE is added from API 23; FLAG_ONE_SHOT lets the PendingIntent be sent only
        // once.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_ONE_SHOT
        }
        // Using notificationId as the request code gives different messages separate
        // PendingIntents.
        param.pendingIntent = PendingIntent.getActivity(
            context,
            param.notificationId,
            launchIntent,
            flag
        )
        val imageUrl = notification.imageUrl?.toString()
        if (!imageUrl.isNullOrBlank()) {
            // 如果有图片，异步加载图片，然后显示通知栏
            ThreadHelper.postWorkThread {
                downloadImageAndNotify(context, imageUrl, param)
            }
        } else {
            // 显示通知
            NotificationUtils.showNotification(context, param)
        }
    }

    /**
     * 存在有图片展示的情况，先加载图片，然后显示通知栏
     */
    fun downloadImageAndNotify(context: Context, imageUrl: String, param: NotificationParam) {
        try {
            // 1.使用glide加载图片
            val imageFile = Glide.with(context).downloadOnly().load(imageUrl).submit().get()
            param.imageFilePath = imageFile.path
            param.largeIconFilePath = imageFile.path
        } catch (e: Exception) {
            // On failure the image paths stay unset, and the notification below is shown without
            // an image.
            e.printStackTrace()
        }
        // 显示通知
        NotificationUtils.showNotification(context, param)
    }

    /**
     * 当获取到新的FCM device token，用该token重新刷新accountId
     */
    fun handleNewToken(context: Context, token: String) {
        FcmLog.logDebug("FcmService call onNewToken, token = $token")
        val accountId = PushConfig.accountId
        // With no account id, the new token is not reported here.
        if (accountId != null) {
            FcmLog.logError("accountId is not null. Refresh accountId with newFcmDeviceToken.")
            DeviceTokenReporter.reportDeviceToken(token, accountId = accountId, callback = AccountIdCallbackImpl())
        }
    }
}
