package com.wellevex.push.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each column added after the first schema needs a Migration and a higher version in
 * PushSdkDatabase. repeat and inexact are stored as INTEGER 0 or 1.
 */
@Entity(tableName = "local_notification_entity")
data class NotificationEntity(
    @PrimaryKey @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "message") val message: String,
    @ColumnInfo(name = "trigger_time_millis") val triggerTimeMills: Long,
    @ColumnInfo(name = "repeat") val repeat: Boolean,
    @ColumnInfo(name = "repeat_time_millis") val repeatTimeMillis: Long,
    @ColumnInfo(name = "channel_id") val channelId: String,
    @ColumnInfo(name = "channel_name") val channelName: String,
    @ColumnInfo(name = "priority") val priority: Int,
    @ColumnInfo(name = "extra_info") val extraInfo: String,
    @ColumnInfo(name = "create_timestamp") val createTimestamp: Long,
    @ColumnInfo(name = "large_icon_file_path") val largeIconFilePath: String,
    @ColumnInfo(name = "image_file_path") val imageFilePath: String,
    @ColumnInfo(name = "sound") val sound: String,
    @ColumnInfo(name = "inexact") val inexact: Boolean,
    @ColumnInfo(name = "tag") val tag: String,
)
