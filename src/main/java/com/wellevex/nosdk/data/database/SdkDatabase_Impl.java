/*
 * Room's database implementation for three tables: orders, per-channel product prices and pop box
 * history. createOpenHelper gives Room's open helper a delegate that creates the tables from
 * TABLES, drops all three for a destructive migration, and on open keeps the database and starts
 * the invalidation tracker. clearAllTables empties the same tables, and each DAO is built on first
 * request and then reused.
 */
package com.wellevex.nosdk.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.wellevex.nosdk.data.database.dao.ChannelProductInfoDao;
import com.wellevex.nosdk.data.database.dao.OrderDao;
import com.wellevex.nosdk.data.database.dao.OrderDaoImpl;
import com.wellevex.nosdk.data.database.dao.PopBoxHistoryDao;
import com.wellevex.nosdk.data.database.dao.PopBoxHistoryDao2;
import com.wellevex.nosdk.data.database.dao.ProductInfoDao;

import java.util.HashMap;

/**
 * The implementation of SdkDatabase (omni_sdk.db, version 8): the schema its migrations end in,
 * and one instance of each DAO.
 */
public final class SdkDatabase_Impl extends SdkDatabase {
    /**
     * createAllTables runs these in order. The unique index allows one row per (product_id,
     * channel_id) pair, so a second insert for the same pair conflicts.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS `order_table` (`order_id` TEXT NOT NULL, `order_state` INTEGER NOT NULL, `account_id` TEXT, `game_ext_info` TEXT, `game_goods_id` INTEGER NOT NULL, `game_goods_count` INTEGER NOT NULL, `pay_channel_product_id` TEXT, `pay_channel_order_info` TEXT, `pay_channel_order_id` TEXT, `pay_channel_id` INTEGER NOT NULL, `pay_channel` TEXT, `price` INTEGER NOT NULL, `price_currency_code` TEXT, `notify_order_state_to_backend` INTEGER NOT NULL, `create_timestamp` INTEGER NOT NULL, `update_timestamp` INTEGER NOT NULL, `verify_failed_times` INTEGER NOT NULL DEFAULT 0, `pay_channel_sub_group_id` TEXT DEFAULT '', PRIMARY KEY(`order_id`))",
            "CREATE TABLE IF NOT EXISTS `channel_product_info_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `product_id` TEXT NOT NULL, `channel_id` INTEGER NOT NULL, `price` INTEGER NOT NULL, `currencyCode` TEXT NOT NULL, `extra` TEXT NOT NULL)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_product_info_table_product_id_channel_id` ON `channel_product_info_table` (`product_id`, `channel_id`)",
            "CREATE TABLE IF NOT EXISTS `pop_box_history_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account_id` TEXT NOT NULL, `box_type` INTEGER NOT NULL, `box_sub_type` INTEGER NOT NULL, `box_version` TEXT NOT NULL, `marketing_switch` INTEGER NOT NULL DEFAULT 0, `marketing_mail_switch` INTEGER NOT NULL DEFAULT 0, `forbid_upload_allowsell` INTEGER NOT NULL DEFAULT 0)"};
    /**
     * Given to RoomOpenHelper as both the identity hash and the legacy hash; Room stores it in the
     * database and compares it on each open.
     */
    private static final String HASH = "omni_sdk_v8";

    /**
     * Volatile so that a DAO assigned inside the synchronized block is seen fully built by threads
     * that read it without the lock.
     */
    private volatile OrderDao orderDao;
    private volatile ProductInfoDao productInfoDao;
    private volatile PopBoxHistoryDao popBoxHistoryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 8 is compared with the file's stored version to choose between creating,
        // migrating and just opening.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                for (String sql : TABLES) db.execSQL(sql);
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // These are the same three tables as in TABLES. A new table must also be added
                // here, in createInvalidationTracker and in clearAllTables.
                for (String table : new String[]{"order_table", "channel_product_info_table", "pop_box_history_table"}) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Keeps the open database on the base class and sets up the tracker on it. Without
                // this, changes to the tables are not reported to observers.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, HASH, HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean there are no shadow tables and no views, so only the three named
        // tables are tracked.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0),
                "order_table", "channel_product_info_table", "pop_box_history_table");
    }

    @Override
    public void clearAllTables() {
        // Rows are deleted but the tables and indexes stay. AUTOINCREMENT ids keep counting on,
        // because SQLite's sequence table is not reset.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        for (String table : new String[]{"order_table", "channel_product_info_table", "pop_box_history_table"}) {
            db.execSQL("DELETE FROM `" + table + "`");
        }
    }

    @Override
    public OrderDao orderDao() {
        // Double-checked locking on this instance: the first call builds the DAO under the lock
        // and later calls skip it, so two threads racing on first use get the same OrderDaoImpl.
        if (orderDao == null) synchronized (this) {
            if (orderDao == null) orderDao = new OrderDaoImpl(this);
        }
        return orderDao;
    }

    @Override
    public ProductInfoDao productInfoDao() {
        if (productInfoDao == null) synchronized (this) {
            if (productInfoDao == null) productInfoDao = new ChannelProductInfoDao(this);
        }
        return productInfoDao;
    }

    @Override
    public PopBoxHistoryDao popBoxHistoryDao() {
        if (popBoxHistoryDao == null) synchronized (this) {
            if (popBoxHistoryDao == null) popBoxHistoryDao = new PopBoxHistoryDao2(this);
        }
        return popBoxHistoryDao;
    }
}
