/*
 * Room migration from schema 1 to 2 that creates the words table and drops the two older tables.
 */
package app.wordfilter.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.wellevex.common.utils.LogUtils

class WordFilterMigration1To2 : Migration(1, 2) {

    override fun migrate(database: SupportSQLiteDatabase) {
        LogUtils.d("migrate word filter db version ${database.version} => 2")
        try {
            // The composite key allows a word once per type; if any statement throws, the
            // statements after it are skipped.
            database.execSQL("CREATE TABLE `words` (`word` TEXT NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`word`, `type`))")
            database.execSQL("DROP TABLE IF EXISTS 'sensitive_words'")
            database.execSQL("DROP TABLE IF EXISTS 'white_words'")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
