/*
 * Stores channel product rows in a Room table and reads one back by channel id and product id,
 * exposing both operations as Kotlin suspend functions through CoroutinesRoom.execute. The
 * constructor builds one insertion adapter whose INSERT OR REPLACE statement serves every batch
 * insert. Each lookup acquires its own pooled query, binds the two keys and releases the query
 * once the cursor is closed. Both methods take the caller's Continuation and return either the
 * result or the coroutine-suspended marker, as Kotlin's suspend calling convention requires.
 */
package com.wellevex.nosdk.data.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.wellevex.nosdk.data.database.table.ChannelProductInfoTable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * 渠道商品数据库操作
 */
public final class ChannelProductInfoDao implements ProductInfoDao {
    private final RoomDatabase database;
    /**
     * Built once per DAO, so every insert made through this instance reuses the same statement
     * text and binding code.
     */
    private final EntityInsertionAdapter<ChannelProductInfoTable> insertionAdapter;

    public ChannelProductInfoDao(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<ChannelProductInfoTable>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity that was never saved gets
                // a key chosen by SQLite when id is the integer primary key, while a nonzero id
                // that already exists replaces that row.
                return "INSERT OR REPLACE INTO `channel_product_info_table` (`id`,`product_id`,`channel_id`,`price`,`currencyCode`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ChannelProductInfoTable productInfo) {
                // Placeholders are 1-based and follow the column list in order; each string column
                // binds NULL when its getter returns null.
                statement.bindLong(1, productInfo.getId());
                if (productInfo.getProductId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, productInfo.getProductId());
                }
                statement.bindLong(3, productInfo.getChannelId());
                statement.bindLong(4, productInfo.getPrice());
                if (productInfo.getCurrencyCode() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, productInfo.getCurrencyCode());
                }
                if (productInfo.getExtra() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, productInfo.getExtra());
                }
            }
        };
    }

    /**
     * 插入/更新
     */
    @Override
    public Object insertTables(List productInfos, Continuation continuation) {
        // Writes the whole list in one transaction: if any row throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the entire batch. The result holds the row ids in
        // the order of the input list. The raw List must contain only ChannelProductInfoTable
        // items, because the adapter binds each element as one.
        return CoroutinesRoom.execute(database, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                database.beginTransaction();
                List<Long> ids;
                try {
                    ids = insertionAdapter.insertAndReturnIdsList(productInfos);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return ids;
            }
        }, continuation);
    }

    /**
     * 查商品
     */
    @Override
    public Object findProductInfo(int channelId, String productId, Continuation continuation) {
        // Returns the first row matching both channel_id and product_id, or null when none
        // matches; further matching rows are ignored because only moveToFirst is read. A null
        // productId binds NULL, and since = against NULL is never true in SQL, such a lookup finds
        // nothing.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM channel_product_info_table WHERE channel_id=? AND product_id=?",
                2);
        query.bindLong(1, channelId);
        if (productId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, productId);
        }
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable<ChannelProductInfoTable>() {
            @Override
            public ChannelProductInfoTable call() {
                ChannelProductInfoTable productInfo = null;
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // getColumnIndexOrThrow raises an exception if the table lacks any of these
                    // columns, instead of returning a bad index.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "product_id");
                    int channelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_id");
                    int priceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "price");
                    int currencyCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "currencyCode");
                    int extraIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extra");
                    if (cursor.moveToFirst()) {
                        productInfo = new ChannelProductInfoTable();
                        productInfo.setId(cursor.getInt(idIndex));
                        productInfo.setProductId(cursor.isNull(productIdIndex) ? null : cursor.getString(productIdIndex));
                        productInfo.setChannelId(cursor.getInt(channelIdIndex));
                        productInfo.setPrice(cursor.getLong(priceIndex));
                        productInfo.setCurrencyCode(cursor.isNull(currencyCodeIndex) ? null : cursor.getString(currencyCodeIndex));
                        productInfo.setExtra(cursor.isNull(extraIndex) ? null : cursor.getString(extraIndex));
                    }
                } finally {
                    // The cursor is closed and the query is returned to Room's pool even when
                    // mapping throws; the query object must not be used after release.
                    cursor.close();
                    query.release();
                }
                return productInfo;
            }
        }, continuation);
    }

    /**
     * Empty because every column maps to a primitive or a String, so Room needs no type
     * converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

}
