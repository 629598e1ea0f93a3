/*
 * Carries the settings for one notification: priority, id, tap action, title and text in string or
 * byte form, channel, extra info, alarm exactness, icon and image file paths, and sound.
 * isByteArrayPushContent marks whether the byte forms hold the content. The class only stores
 * these values and applies none of them itself.
 */
package com.wellevex.push.bean

import android.app.PendingIntent

/**
 * 高级推送
 */
class NotificationParam {
    /**
     * 优先级
     */
    var priority = 0

    /**
     * id
     */
    var notificationId = 0

    /**
     * 内容点击事件
     */
    var pendingIntent: PendingIntent? = null

    /**
     * 消息标题
     */
    var title: String = ""

    /**
     * 标题二进制
     */
    var titleByteArray: ByteArray? = null

    /**
     * 消息内容
     */
    var messageContentText: String = ""

    /**
     * 消息内容二进制
     */
    var messageContentTextByteArray: ByteArray? = null

    /**
     * 是否为二进制内容
     */
    var isByteArrayPushContent = false

    /**
     * push通道id
     */
    var pushChannelId: String = ""

    /**
     * push通道名称
     */
    var pushChannelName: String = ""

    /**
     * 扩展参数
     */
    var extraInfo: String = ""

    /**
     * 是否非精确闹钟
     */
    var isInexactAlarm = false

    /**
     * 大图标路径
     */
    var largeIconFilePath = ""

    /**
     * 图片路径
     */
    var imageFilePath = ""

    /**
     * 音频
     */
    var sound = ""

    companion object {

        /**
         * 优先级 低
         */
        const val PRIORITY_LOW = -1

        /**
         * 优先级 最低
         */
        const val PRIORITY_MIN = -2

        /**
         * 优先级 默认
         */
        const val PRIORITY_DEFAULT = -0

        /**
         * 优先级 高
         */
        const val PRIORITY_HIGH = 1

        /**
         * 优先级最高
         */
        const val PRIORITY_MAX = 2
    }
}
