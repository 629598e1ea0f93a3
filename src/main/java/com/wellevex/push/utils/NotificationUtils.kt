/*
 * Posts local notifications and manages Android notification channels. showNotification first
 * resolves the channel id and name from string resources when they are missing, then picks the
 * small icon and the sound. It builds the notification with a big text or big picture style, makes
 * sure the channel exists on API 26+, and then posts it. isChannelEnabled combines the app-wide
 * notification switch with the channel's importance. createNotificationChannels parses a JSON
 * array into channel parameters and registers each channel that has an id, giving each one a sound
 * from a raw resource.
 */
package com.wellevex.push.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.wellevex.common.utils.ResourceUtils
import com.wellevex.push.R
import com.wellevex.push.bean.NotificationChannelParam
import com.wellevex.push.bean.NotificationParam

/**
 * 弹出通知消息工具类
 *
 * 必要条件：
 * 预留 notification icon
 * */

object NotificationUtils {

    /* 弹出通知，pushChannelId或pushChannelName为空时取默认值 */
    fun showNotification(context: Context, notificationParam: NotificationParam) {
        val channelId =
            if (notificationParam.pushChannelId.isNullOrEmpty()) context.getString(R.string.default_notification_channel_id)
            else notificationParam.pushChannelId
        val channelName =
            if (notificationParam.pushChannelName.isNullOrEmpty()) context.getString(R.string.default_notification_channel_name)
            else notificationParam.pushChannelName
        // A drawable id that is not positive counts as missing, so the app's own icon from
        // AppIconUtils is used instead.
        var notificationIcon = ResourceUtils.getDrawableId(context, "omni_fcm_notification_icon")
            .let { if (it > 0) it else AppIconUtils.getAppIconResId(context) }

        val soundUri = if (notificationParam.sound.isNotBlank()) {
            Uri.parse(
                "android.resource://${context.packageName}/${
                    ResourceUtils.getResId(
                        context,
                        "raw",
                        notificationParam.sound
                    )
                }"
            )
        } else RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // On API 26 and above the channel's settings govern sound and importance, so setSound and
        // setPriority here take effect mainly on older versions.
        val builder = NotificationCompat.Builder(context, channelId).setSmallIcon(notificationIcon)
            .setContentTitle(notificationParam.title)
            .setContentText(notificationParam.messageContentText).setAutoCancel(true)
            .setSound(soundUri).setContentIntent(notificationParam.pendingIntent)
            // 设置优先级
            .setPriority(notificationParam.priority).setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(notificationParam.messageContentText)
            )

        // if need display picture
        if (notificationParam.imageFilePath.isNotBlank()) {
            val bitmap = BitmapFactory.decodeFile(notificationParam.imageFilePath)
            // This replaces the BigTextStyle set above, so a picture notification does not show
            // the expanded long text; the null large icon hides the large icon in the expanded
            // view.
            builder.setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?)
            )
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create channel if no exists.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        if (notificationParam.largeIconFilePath.isNotBlank()) {
            FcmLog.logDebug("Notification large icon filePath = ${notificationParam.largeIconFilePath}")
            // If decoding fails, it is only logged, and the notification is still posted without a
            // large icon.
            var bitmap = BitmapFactory.decodeFile(notificationParam.largeIconFilePath)
            if (bitmap == null) {
                FcmLog.logDebug("Notification large icon file[${notificationParam.largeIconFilePath}] can't decode to the bitmap.")
            } else {
                builder.setLargeIcon(bitmap)
            }
        }
        // Posting again with the same notificationId replaces the notification already shown under
        // that id.
        notificationManager.notify(notificationParam.notificationId, builder.build())
    }

    // 检查Android通道是否enabled
    fun isChannelEnabled(context: Context, channelId: String): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // When notifications are off for the whole app, every channel counts as disabled, whatever
        // its own settings.
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as? NotificationManager ?: return false
            // On API 26+ an unknown channel id counts as disabled.
            val channel = notificationManager.getNotificationChannel(channelId) ?: return false
            //android 8以上 IMPORTANCE_NONE为不启用
            return (channel.importance != NotificationManager.IMPORTANCE_NONE)
        }

        // Below API 26 there are no channels, so the app-wide switch alone decides.
        return true
    }

    // 创建通知通道(AndroidAPI >= 26)
    fun createNotificationChannels(context: Context, channelJsonArray: String) {
        // 如果在 Android O API 26 之前，最好不要使用它
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FcmLog.logDebug(
                "createNotificationChannel ignore, the AndroidAPI version is ${Build.VERSION.SDK_INT}.Must API >= 26"
            )
            return
        }

        val channels = NotificationChannelParam.toArray(channelJsonArray)
        // A null result means the JSON could not be parsed into channels; nothing is created in
        // that case.
        if (channels == null) {
            FcmLog.logError("createNotificationChannel failed, channelJsonArray error: $channelJsonArray")
            return
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (notificationManager == null) {
            FcmLog.logError("The notificationManager is null.")
            return
        }
        var importance: Int
        channels.forEach {
            // Entries with a blank id are skipped without logging, and the loop goes on with the
            // rest.
            if (it.channelId.isNotBlank()) {
                // 没有通道Id的话，不创建
                importance = when (it.importance) {
                    -1 -> {
                        NotificationManager.IMPORTANCE_DEFAULT
                    }

                    else -> it.importance
                }
                val channel =
                    NotificationChannel(it.channelId, it.channelName, importance)
                // There is no blank check here, unlike showNotification; the URI is always built
                // from channelSound.
                val soundUri =
                    Uri.parse(
                        "android.resource://${context.packageName}/${
                            ResourceUtils.getResId(
                                context,
                                "raw",
                                it.channelSound
                            )
                        }"
                    )
                FcmLog.logDebug("Sound[${it.channelSound}], uri = $soundUri")
                // The sound has to be set before createNotificationChannel, because the system
                // keeps a channel's sound fixed once that channel exists.
                channel.setSound(
                    soundUri,
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
                )
                notificationManager.createNotificationChannel(channel)
                FcmLog.logDebug("addNotificationChannel success, $it")
            }
        }
        // This is logged once the loop finishes, including when some entries were skipped.
        FcmLog.logDebug("addNotificationChannels success.")
    }

}
