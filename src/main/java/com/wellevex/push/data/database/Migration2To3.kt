/*
 * Room migration from schema 2 to 3 that adds the create_timestamp column to
 * local_notification_entity.
 */
package com.wellevex.push.data.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.wellevex.push.utils.FcmLog

class Migration2To3 : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        FcmLog.logDebug("migrate db version ${database.version} => 3")
        try {
            // The default is the clock time at migration, written into the SQL, so every existing
            // row gets the same timestamp; errors are only printed.
            database.execSQL("ALTER TABLE `local_notification_entity` ADD COLUMN `create_timestamp` INTEGER NOT NULL DEFAULT ${System.currentTimeMillis()}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
