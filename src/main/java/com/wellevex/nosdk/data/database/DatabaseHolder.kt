/*
 * Builds the SDK's Room database and holds the raw SQL steps that upgrade an installed file from
 * any version 1 to 7 up to version 8. init must run before database is read, because the property
 * stays null until then, and each later call replaces it with a new instance. Room chains the
 * Migration subclasses in order, so a version 4 file runs 4→5, 5→6, 6→7 and 7→8 in turn. Every
 * step logs itself. An exception from any statement is printed rather than rethrown, and that
 * step's remaining statements are skipped.
 */
package com.wellevex.nosdk.data.database

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.wellevex.common.utils.LogUtils

internal object DatabaseHolder {

    /**
     * Null until init runs; code outside this object can read it but not assign it.
     */
    var database: SdkDatabase? = null
        private set

    private val MIGRATION_1_2 = Migration1To2()
    private val MIGRATION_2_3 = Migration2To3()
    private val MIGRATION_3_4 = Migration3To4()
    private val MIGRATION_4_5 = Migration4To5()
    private val MIGRATION_5_6 = Migration5To6()
    private val MIGRATION_6_7 = Migration6To7()
    private val MIGRATION_7_8 = Migration7To8()

    fun init(context: Context) {
        // The version in SdkDatabase's annotation is the target, so every consecutive pair from 1
        // to 8 must be registered below or Room finds no upgrade path for an older file.
        database = Room.databaseBuilder(context, SdkDatabase::class.java, "omni_sdk.db")
            .addMigrations(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8,
            )
            .build()
    }

    private class Migration1To2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.e("migrate db version 1 to 2")
            LogUtils.e("old db version is ${database.version}")
            try {
                // The column is added first with DEFAULT 0 so each existing row has a value to
                // copy, then the table is rebuilt so the column is declared without a default
                // clause.
                database.execSQL("ALTER TABLE `order_table` ADD COLUMN `notify_order_state_to_backend` INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE `order_table` RENAME TO `order_table_old`")
                database.execSQL("CREATE TABLE `order_table` (`order_id` TEXT NOT NULL, `order_state` INTEGER NOT NULL, `account_id` TEXT, `game_ext_info` TEXT, `game_goods_id` INTEGER NOT NULL, `game_goods_count` INTEGER NOT NULL, `pay_channel_product_id` TEXT, `pay_channel_order_info` TEXT, `pay_channel_order_id` TEXT, `pay_channel_id` INTEGER NOT NULL, `pay_channel` TEXT, `price` INTEGER NOT NULL, `price_currency_code` TEXT, `notify_order_state_to_backend` INTEGER NOT NULL, PRIMARY KEY(`order_id`))")
                // Columns are paired by name, not by position, so account_id and order_state being
                // in a different order here than in the CREATE statement does not misplace data;
                // the SELECT list mirrors the INSERT list.
                database.execSQL("INSERT INTO `order_table`(`order_id`, `account_id`, `order_state`, `game_ext_info`, `game_goods_id` , `game_goods_count`, `pay_channel_product_id`, `pay_channel_order_info`, `pay_channel_order_id`, `pay_channel_id`, `pay_channel`, `price`, `price_currency_code`, `notify_order_state_to_backend`) SELECT `order_id`, `account_id`, `order_state`, `game_ext_info`, `game_goods_id` , `game_goods_count`, `pay_channel_product_id`, `pay_channel_order_info`, `pay_channel_order_id`, `pay_channel_id`, `pay_channel`, `price`, `price_currency_code`, `notify_order_state_to_backend` FROM `order_table_old`")
                database.execSQL("DROP TABLE `order_table_old`")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private class Migration2To3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.e("migrate db version 2 to 3")
            LogUtils.e("old db version is ${database.version}")
            try {
                // The unique index on (product_id, channel_id) matches the Index declared on
                // ChannelProductInfoTable, and ProductInfoDao's REPLACE insert relies on it to
                // overwrite a product instead of adding a second row.
                database.execSQL("CREATE TABLE `channel_product_info_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `product_id` TEXT NOT NULL, `channel_id` INTEGER NOT NULL, `price` INTEGER NOT NULL, `currencyCode` TEXT NOT NULL, `extra` TEXT NOT NULL)")
                database.execSQL("CREATE UNIQUE INDEX `index_channel_product_info_table_product_id_channel_id` ON `channel_product_info_table` (`product_id`, `channel_id`)")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private class Migration3To4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.e("migrate db version 3 to 4")
            LogUtils.e("old db version is ${database.version}")
            try {
                // Read once so both new columns share one value: if time is 1000, every existing
                // order gets 1000 for create_timestamp and update_timestamp, and 1000 also stays
                // as the column default.
                val time = System.currentTimeMillis()
                database.execSQL("ALTER TABLE `order_table` ADD COLUMN `create_timestamp` INTEGER NOT NULL DEFAULT $time")
                database.execSQL("ALTER TABLE `order_table` ADD COLUMN `update_timestamp` INTEGER NOT NULL DEFAULT $time")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private class Migration4To5 : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.e("migrate db version 4 to 5")
            LogUtils.e("old db version is ${database.version}")
            try {
                // Existing orders start with zero failed verifications.
                database.execSQL("ALTER TABLE `order_table` ADD COLUMN `verify_failed_times` INTEGER NOT NULL DEFAULT 0")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private class Migration5To6 : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.e("migrate db version 5 to 6")
            LogUtils.e("old db version is ${database.version}")
            try {
                // Unlike channel_product_info_table, this table gets no unique index.
                database.execSQL("CREATE TABLE `pop_box_history_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account_id` TEXT NOT NULL, `box_type` INTEGER NOT NULL, `box_sub_type` INTEGER NOT NULL, `box_version` TEXT NOT NULL)")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private class Migration6To7 : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.e("migrate db version 6 to 7")
            LogUtils.e("old db version is ${database.version}")
            try {
                // These columns back showMailAllow, defaultMailAllow and forbidUploadAllowSell in
                // PopBoxHistoryTable, and rows already present read 0.
                database.execSQL("ALTER TABLE `pop_box_history_table` ADD COLUMN `marketing_switch` INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE `pop_box_history_table` ADD COLUMN `marketing_mail_switch` INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE `pop_box_history_table` ADD COLUMN `forbid_upload_allowsell` INTEGER NOT NULL DEFAULT 0")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private class Migration7To8 : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.e("migrate db version 7 to 8")
            LogUtils.e("old db version is ${database.version}")
            try {
                // The column stays nullable with an empty-string default, and OrderDao's
                // unfinished-order query accepts both null and '', so orders from before this step
                // count as having no sub group.
                database.execSQL("ALTER TABLE `order_table` ADD COLUMN `pay_channel_sub_group_id` TEXT DEFAULT ''")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
