package com.wellevex.push.data.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.wellevex.push.utils.FcmLog

class Migration3To4 : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        FcmLog.logDebug("migrate db version ${database.version} => 4")
        // The three ALTERs run in order, each inside its own try. If one fails, the later columns
        // are still added and the upgrade continues.
        try {
            // Existing rows get empty strings for these new NOT NULL text columns.
            database.execSQL("ALTER TABLE `local_notification_entity` ADD COLUMN `large_icon_file_path` TEXT NOT NULL DEFAULT ''")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            database.execSQL("ALTER TABLE `local_notification_entity` ADD COLUMN `image_file_path` TEXT NOT NULL DEFAULT ''")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            database.execSQL("ALTER TABLE `local_notification_entity` ADD COLUMN `sound` TEXT NOT NULL DEFAULT ''")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
