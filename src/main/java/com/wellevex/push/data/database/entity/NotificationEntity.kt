package com.wellevex.push.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The columns from extra_info onward were added by the migrations. Their SQL defaults only fill
 * migrated rows, so every new entity must supply all values. The Booleans repeat and inexact are
 * stored as INTEGER 0 or 1.
 */
@Entity(tableName = "local_notification_entity")
data class NotificationEntity(
    @JvmField @PrimaryKey @ColumnInfo(name = "id") val id: Int,
    @JvmField @ColumnInfo(name = "title") val title: String,
    @JvmField @ColumnInfo(name = "message") val message: String,
    @JvmField @ColumnInfo(name = "trigger_time_mills") val triggerTimeMillis: Long,
    @JvmField @ColumnInfo(name = "repeat") val repeat: Boolean,
    @JvmField @ColumnInfo(name = "repeat_time_millis") val repeatTimeMillis: Long,
    @JvmField @ColumnInfo(name = "channel_id") val channelId: String,
    @JvmField @ColumnInfo(name = "channel_name") val channelName: String,
    @JvmField @ColumnInfo(name = "priority") val priority: Int,
    @JvmField @ColumnInfo(name = "extra_info") val extraInfo: String,
    @JvmField @ColumnInfo(name = "create_timestamp") val createTimestamp: Long,
    @JvmField @ColumnInfo(name = "large_icon_file_path") val largeIconFilePath: String,
    @JvmField @ColumnInfo(name = "image_file_path") val imageFilePath: String,
    @JvmField @ColumnInfo(name = "sound") val sound: String,
    @JvmField @ColumnInfo(name = "inexact") val inexact: Boolean,
    @JvmField @ColumnInfo(name = "tag") val tag: String,
)
