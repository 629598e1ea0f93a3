/*
 * Room migration from schema 4 to 5 that adds the inexact flag and the tag column to
 * local_notification_entity, each in its own try so one failure does not stop the other.
 */
package com.wellevex.push.data.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.wellevex.push.utils.FcmLog

class Migration4To5 : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        FcmLog.logDebug("migrate db version ${database.version} => 5")
        try {
            database.execSQL("ALTER TABLE `local_notification_entity` ADD COLUMN `inexact` INTEGER NOT NULL DEFAULT 0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Existing rows receive the tag 'default'.
            database.execSQL("ALTER TABLE `local_notification_entity` ADD COLUMN `tag` TEXT NOT NULL DEFAULT 'default'")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
