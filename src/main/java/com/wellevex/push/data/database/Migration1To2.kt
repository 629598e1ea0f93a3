/*
 * Room migration from schema 1 to 2 that adds the extra_info text column to
 * local_notification_entity, with a non-null default for existing rows.
 */
package com.wellevex.push.data.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.wellevex.push.utils.FcmLog

class Migration1To2 : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        FcmLog.logDebug("migrate db version ${database.version} => 2")
        // A failing ALTER is only printed and not rethrown, so migrate returns normally.
        try {
            database.execSQL("ALTER TABLE `local_notification_entity` ADD COLUMN `extra_info` TEXT NOT NULL DEFAULT ''")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
