/*
 * Records which pop-up box an account has been shown, and looks such a record up by account, box
 * type, sub type and version; both operations run as suspend calls through CoroutinesRoom. The
 * insertion adapter built in the constructor holds the INSERT OR REPLACE statement, and each
 * lookup binds its four keys into a pooled query that is released after the cursor is read. The
 * values behind getShowMailAllow and getDefaultMailAllow are stored in the marketing_switch and
 * marketing_mail_switch columns, and the reader maps them back the same way, so the write side and
 * the read side must change together.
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

import com.wellevex.nosdk.data.database.table.PopBoxHistoryTable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class PopBoxHistoryDao2 implements PopBoxHistoryDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<PopBoxHistoryTable> insertionAdapter;

    public PopBoxHistoryDao2(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<PopBoxHistoryTable>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so the database picks the key for a new
                // row; the eight placeholders match the eight listed columns in order.
                return "INSERT OR REPLACE INTO `pop_box_history_table` (`id`,`account_id`,`box_type`,`box_sub_type`,`box_version`,`marketing_switch`,`marketing_mail_switch`,`forbid_upload_allowsell`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PopBoxHistoryTable popBoxHistory) {
                statement.bindLong(1, popBoxHistory.getId());
                if (popBoxHistory.getAccountId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, popBoxHistory.getAccountId());
                }
                statement.bindLong(3, popBoxHistory.getBoxType());
                statement.bindLong(4, popBoxHistory.getBoxSubType());
                if (popBoxHistory.getBoxVersion() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, popBoxHistory.getBoxVersion());
                }
                // Placeholders 6 and 7 carry the show-mail and default-mail values into
                // marketing_switch and marketing_mail_switch; this pairing must stay aligned with
                // the getInt calls in findPopBoxHistory.
                statement.bindLong(6, popBoxHistory.getShowMailAllow());
                statement.bindLong(7, popBoxHistory.getDefaultMailAllow());
                statement.bindLong(8, popBoxHistory.getForbidUploadAllowSell());
            }
        };
    }

    /**
     * 插入一条弹窗记录
     */
    @Override
    public Object insertPopBoxHistory(PopBoxHistoryTable popBoxHistory, Continuation continuation) {
        // Inserts one record inside its own transaction and returns its row id. An exception skips
        // setTransactionSuccessful, so endTransaction rolls the insert back and the exception
        // reaches the caller.
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() {
                database.beginTransaction();
                try {
                    long id = insertionAdapter.insertAndReturnId(popBoxHistory);
                    database.setTransactionSuccessful();
                    return id;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * 查询一条记录
     *
     * @param accountId 用户ID
     * @param boxType 弹窗类型
     * @param boxSubType 子类型
     * @param boxVersion 弹窗版本
     */
    @Override
    public Object findPopBoxHistory(String accountId, int boxType, int boxSubType, String boxVersion, Continuation continuation) {
        // A row is found only when all four keys match. A null accountId or boxVersion binds NULL,
        // and since = against NULL never holds in SQL, such a call yields null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM pop_box_history_table WHERE account_id=? AND box_type=? AND box_sub_type=? AND box_version=?",
                4);
        if (accountId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, accountId);
        }
        query.bindLong(2, boxType);
        query.bindLong(3, boxSubType);
        if (boxVersion == null) {
            query.bindNull(4);
        } else {
            query.bindString(4, boxVersion);
        }
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable<PopBoxHistoryTable>() {
            @Override
            public PopBoxHistoryTable call() {
                PopBoxHistoryTable popBoxHistory = null;
                // Only the first matching row is mapped; when nothing matches, popBoxHistory stays
                // null and null is returned.
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int accountIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account_id");
                    int boxTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "box_type");
                    int boxSubTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "box_sub_type");
                    int boxVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "box_version");
                    int marketingSwitchIndex = CursorUtil.getColumnIndexOrThrow(cursor, "marketing_switch");
                    int marketingMailSwitchIndex = CursorUtil.getColumnIndexOrThrow(cursor, "marketing_mail_switch");
                    int forbidUploadAllowSellIndex = CursorUtil.getColumnIndexOrThrow(cursor, "forbid_upload_allowsell");
                    if (cursor.moveToFirst()) {
                        popBoxHistory = new PopBoxHistoryTable();
                        popBoxHistory.setId(cursor.getInt(idIndex));
                        popBoxHistory.setAccountId(cursor.isNull(accountIdIndex) ? null : cursor.getString(accountIdIndex));
                        popBoxHistory.setBoxType(cursor.getInt(boxTypeIndex));
                        popBoxHistory.setBoxSubType(cursor.getInt(boxSubTypeIndex));
                        popBoxHistory.setBoxVersion(cursor.isNull(boxVersionIndex) ? null : cursor.getString(boxVersionIndex));
                        // Reads marketing_switch back into the show-mail field and
                        // marketing_mail_switch into the default-mail field, mirroring how bind
                        // wrote them.
                        popBoxHistory.setShowMailAllow(cursor.getInt(marketingSwitchIndex));
                        popBoxHistory.setDefaultMailAllow(cursor.getInt(marketingMailSwitchIndex));
                        popBoxHistory.setForbidUploadAllowSell(cursor.getInt(forbidUploadAllowSellIndex));
                    }
                } finally {
                    // The cursor and the pooled query are freed even if mapping throws.
                    cursor.close();
                    query.release();
                }
                return popBoxHistory;
            }
        }, continuation);
    }

    /**
     * Returns no converters because every column is a primitive or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

}
