/*
 * Holds the JSON field names shared by all BI log records; BILogCreator writes device, app and
 * timing values under these keys. The receiving side matches these strings exactly, so changing
 * one renames the field in every uploaded record.
 */
package com.wellevex.common.bi.constant

/**
 * bi日志中的一些公用字段
 */
class BILogKey {
    companion object {
        /**
         * Holds a UTC time formatted as "yyyy-MM-dd HH:mm:ss", while TIMESTAMP holds the same
         * moment in whole seconds.
         */
        const val LOG_TIME = "log_time"
        const val LOG_TYPE = "log_type"
        const val GAME_ID = "game_id"
        const val UDID = "udid"
        const val CLIENT = "client"
        const val PLATFORM = "platform"
        const val OS = "os"
        const val TIME_ZONE = "time_zone"
        const val SYSTEM_LANGUAGE = "system_language"
        const val CLIENT_VERSION = "client_version"
        const val ANDROID_ID = "android_id"
        const val COUNTRY = "country"
        const val DEVICE_MODEL = "device_model"
        /**
         * These two keys have no underscore, unlike most others, and must stay that way to match
         * existing records.
         */
        const val SCREEN_WIDTH = "screenwidth"
        const val SCREEN_HEIGHT = "screenheight"
        const val PACKAGE_NAME = "package"
        const val NET_STATUS = "net_status"
        const val FIREBASE_APP_INSTANCE_ID = "firebase_appinstance_id"
        const val EXTRA_INFO = "extra_info"
        const val TIMESTAMP = "time_stamp"
        const val LOG_CONTENT_UNIQUE_ID = "log_content_uniq_id"
        const val ADVERTISING_ID = "advertising_id"
        const val APPS_FLYER_UID = "afid"
    }
}
