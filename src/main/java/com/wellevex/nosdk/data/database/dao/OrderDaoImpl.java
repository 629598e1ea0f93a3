/*
 * Stores and reads payment order records in the SQLite table order_table through Room. The
 * constructor builds three statement adapters on one shared RoomDatabase: an insert-or-replace, a
 * delete and an update, the last two keyed on order_id. Each adapter binds the Order fields to
 * positional parameters in one fixed column order. Every public method takes a Continuation and
 * hands a Callable to CoroutinesRoom.execute, so callers suspend while the work runs. Writes open
 * an explicit transaction; reads acquire a pooled RoomSQLiteQuery, map each cursor row field by
 * field into a new Order, and release the query in a finally block. Methods whose names begin with
 * update, apart from updateOrder, only run SELECT statements and change nothing.
 */
package com.wellevex.nosdk.data.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.wellevex.nosdk.data.database.table.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderDaoImpl extends OrderDao {
  // Shared database handle. Every adapter is built on it, every Callable queries through it, and
  // the write methods begin and end their transactions on it, so all statements here share the
  // same connection pool and transaction state.
  private final RoomDatabase __db;

  // Writes a whole Order with INSERT OR REPLACE. If the new row would break a uniqueness
  // constraint on the table, SQLite deletes the conflicting row and inserts the new one instead of
  // failing. Inserting twice with the same key therefore leaves one row holding the second call's
  // values.
  private final EntityInsertionAdapter<Order> __insertionAdapterOfOrder;

  // Removes the row whose order_id equals the given Order's orderId. Only that one field of the
  // Order is read, so the other fields may hold any values.
  private final EntityDeletionOrUpdateAdapter<Order> __deletionAdapterOfOrder;

  // Rewrites every column of the row whose order_id matches. With UPDATE OR ABORT, a constraint
  // violation aborts the statement and undoes its changes, and the failure surfaces as an
  // exception from handle.
  private final EntityDeletionOrUpdateAdapter<Order> __updateAdapterOfOrder;

  // The constructor only records the database in each adapter and does no database work itself.
  // Each adapter supplies its SQL through createQuery and fills the parameters in bind, and the
  // library prepares and reuses that statement when insert or handle is called.
  public OrderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrder = new EntityInsertionAdapter<Order>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the parameter positions: order_id is ?1, order_state is ?2, and so
        // on up to verify_failed_times at ?18. bind must use exactly those indices. Adding a
        // column means extending this list, the VALUES placeholders, both bind methods and the
        // cursor mapping in every query method.
        return "INSERT OR REPLACE INTO `order_table` (`order_id`,`order_state`,`account_id`,`game_ext_info`,`game_goods_id`,`game_goods_count`,`pay_channel_product_id`,`pay_channel_sub_group_id`,`pay_channel_order_info`,`pay_channel_order_id`,`pay_channel_id`,`pay_channel`,`price`,`price_currency_code`,`notify_order_state_to_backend`,`create_timestamp`,`update_timestamp`,`verify_failed_times`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Order value) {
        // String fields may be null, so each is bound as SQL NULL instead of being passed to
        // bindString. For example, an Order with accountId null stores NULL in account_id, which
        // later equality lookups on account_id never match.
        if (value.orderId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.orderId);
        }
        // Primitive fields (int and long) cannot be null and are always bound with bindLong. Ints
        // widen without loss, so an orderState of 2 is stored as the integer 2.
        stmt.bindLong(2, value.orderState);
        if (value.accountId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.accountId);
        }
        if (value.gameExtInfo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.gameExtInfo);
        }
        stmt.bindLong(5, value.gameGoodsId);
        stmt.bindLong(6, value.gameGoodsCount);
        if (value.channelProductId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.channelProductId);
        }
        if (value.channelSubGroupId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.channelSubGroupId);
        }
        if (value.channelOrderInfo == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.channelOrderInfo);
        }
        if (value.channelOrderId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.channelOrderId);
        }
        stmt.bindLong(11, value.payChannelId);
        if (value.payChannel == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.payChannel);
        }
        // price is a long stored as an integer. No scaling or currency conversion happens here;
        // the value is saved exactly as the caller set it.
        stmt.bindLong(13, value.price);
        if (value.priceCurrencyCode == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.priceCurrencyCode);
        }
        final int _tmp;
        // SQLite has no boolean type, so notifyOrderState is stored as 1 for true and 0 for false.
        // The read methods reverse this with a non-zero test, and updateNotifyState encodes its
        // flag argument the same way so the comparison lines up.
        _tmp = value.notifyOrderState ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // Timestamps are stored as raw long values and no clock is read here, so the caller sets
        // createTimestamp and updateTimestamp. The newest-first ordering in updateChannelInfo
        // depends on updateTimestamp being kept current.
        stmt.bindLong(16, value.createTimestamp);
        stmt.bindLong(17, value.updateTimestamp);
        stmt.bindLong(18, value.verifyFailedTimes);
      }
    };
    this.__deletionAdapterOfOrder = new EntityDeletionOrUpdateAdapter<Order>(__db) {
      @Override
      public String createQuery() {
        // The only placeholder is the key. A null orderId binds NULL, and since order_id = NULL is
        // never true in SQL, such a delete removes nothing.
        return "DELETE FROM `order_table` WHERE `order_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Order value) {
        if (value.orderId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.orderId);
        }
      }
    };
    this.__updateAdapterOfOrder = new EntityDeletionOrUpdateAdapter<Order>(__db) {
      @Override
      public String createQuery() {
        // There are nineteen placeholders: ?1 to ?18 set the columns in the same order as the
        // insert, and ?19 in the WHERE clause picks the row to change. If no row has that
        // order_id, the statement succeeds but changes nothing, and updateOrder then reports 0.
        return "UPDATE OR ABORT `order_table` SET `order_id` = ?,`order_state` = ?,`account_id` = ?,`game_ext_info` = ?,`game_goods_id` = ?,`game_goods_count` = ?,`pay_channel_product_id` = ?,`pay_channel_sub_group_id` = ?,`pay_channel_order_info` = ?,`pay_channel_order_id` = ?,`pay_channel_id` = ?,`pay_channel` = ?,`price` = ?,`price_currency_code` = ?,`notify_order_state_to_backend` = ?,`create_timestamp` = ?,`update_timestamp` = ?,`verify_failed_times` = ? WHERE `order_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Order value) {
        // Parameters 1 to 18 repeat the insert binding exactly, including the null handling for
        // strings and the 1/0 boolean encoding.
        if (value.orderId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.orderId);
        }
        stmt.bindLong(2, value.orderState);
        if (value.accountId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.accountId);
        }
        if (value.gameExtInfo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.gameExtInfo);
        }
        stmt.bindLong(5, value.gameGoodsId);
        stmt.bindLong(6, value.gameGoodsCount);
        if (value.channelProductId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.channelProductId);
        }
        if (value.channelSubGroupId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.channelSubGroupId);
        }
        if (value.channelOrderInfo == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.channelOrderInfo);
        }
        if (value.channelOrderId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.channelOrderId);
        }
        stmt.bindLong(11, value.payChannelId);
        if (value.payChannel == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.payChannel);
        }
        stmt.bindLong(13, value.price);
        if (value.priceCurrencyCode == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.priceCurrencyCode);
        }
        final int _tmp;
        _tmp = value.notifyOrderState ? 1 : 0;
        stmt.bindLong(15, _tmp);
        stmt.bindLong(16, value.createTimestamp);
        stmt.bindLong(17, value.updateTimestamp);
        stmt.bindLong(18, value.verifyFailedTimes);
        // The WHERE key comes from the same orderId as the SET value at ?1, so the row keeps its
        // key. A changed id cannot be written through this path, because the new id is what gets
        // used to find the row.
        if (value.orderId == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.orderId);
        }
      }
    };
  }

  @Override
  public Object insertOrder(final Order order, Continuation<? super Long> $completion) {
    // The true argument tells CoroutinesRoom that the block writes inside a transaction, so it
    // runs on the database's transaction executor. The suspended caller resumes with the row id
    // that the Callable returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The begin/try/finally shape matters. endTransaction commits only if
        // setTransactionSuccessful ran first, so an exception thrown while inserting skips that
        // call and the insert is rolled back.
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the SQLite rowid of the row just written. When OR REPLACE
          // removed an older row first, the id returned belongs to the newly inserted row.
          final Long _result = __insertionAdapterOfOrder.insertAndReturnId(order);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Looks up one order by order_id and resumes the caller with it, or with null when no row
  // matches.
  @Override
  public Object findOrderById(final String orderId, Continuation<? super Order> $completion) {
    final String _sql = "SELECT * FROM order_table WHERE order_id=?";
    // acquire takes a query object from a shared pool, sized here for one argument. It must be
    // released exactly once after use, which the finally block inside call does. Arguments are
    // bound here, on the calling thread, before the read is dispatched.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null orderId binds SQL NULL. Because order_id=NULL never evaluates true, the query returns
    // no rows and the result is null, not an order with a null id.
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderId);
    }
    // The signal is handed to CoroutinesRoom.execute, which cancels it if the calling coroutine is
    // cancelled while the read is pending.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened for this single SELECT.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Order>() {
      @Override
      public Order call() throws Exception {
        // The false flag asks for the cursor as the database returns it rather than a copied one.
        // The cursor must be closed, which the finally block guarantees even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once by name before any row is read, so the mapping does
          // not depend on the order in which SELECT * returns columns. If a column is missing,
          // getColumnIndexOrThrow throws instead of silently reading a wrong slot.
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfGameExtInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "game_ext_info");
          final int _cursorIndexOfGameGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "game_goods_id");
          final int _cursorIndexOfGameGoodsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "game_goods_count");
          final int _cursorIndexOfChannelProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_product_id");
          final int _cursorIndexOfChannelSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_sub_group_id");
          final int _cursorIndexOfChannelOrderInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_order_info");
          final int _cursorIndexOfChannelOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_order_id");
          final int _cursorIndexOfPayChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_id");
          final int _cursorIndexOfPayChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfPriceCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "price_currency_code");
          final int _cursorIndexOfNotifyOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_order_state_to_backend");
          final int _cursorIndexOfCreateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "create_timestamp");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamp");
          final int _cursorIndexOfVerifyFailedTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "verify_failed_times");
          final Order _result;
          // Only the first row is read. moveToFirst returns false on an empty result, which yields
          // null, and any further rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new Order();
            final String _tmpOrderId;
            // For each nullable text column, isNull is checked first so that SQL NULL becomes a
            // Java null rather than whatever getString would return.
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            _result.orderId = _tmpOrderId;
            final int _tmpOrderState;
            // Primitive columns are read directly with no null check. Each getter must match the
            // Order field's type: gameGoodsId, price and the timestamps use getLong, while
            // orderState, gameGoodsCount, payChannelId and verifyFailedTimes use getInt.
            _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
            _result.orderState = _tmpOrderState;
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            _result.accountId = _tmpAccountId;
            final String _tmpGameExtInfo;
            if (_cursor.isNull(_cursorIndexOfGameExtInfo)) {
              _tmpGameExtInfo = null;
            } else {
              _tmpGameExtInfo = _cursor.getString(_cursorIndexOfGameExtInfo);
            }
            _result.gameExtInfo = _tmpGameExtInfo;
            final long _tmpGameGoodsId;
            _tmpGameGoodsId = _cursor.getLong(_cursorIndexOfGameGoodsId);
            _result.gameGoodsId = _tmpGameGoodsId;
            final int _tmpGameGoodsCount;
            _tmpGameGoodsCount = _cursor.getInt(_cursorIndexOfGameGoodsCount);
            _result.gameGoodsCount = _tmpGameGoodsCount;
            final String _tmpChannelProductId;
            if (_cursor.isNull(_cursorIndexOfChannelProductId)) {
              _tmpChannelProductId = null;
            } else {
              _tmpChannelProductId = _cursor.getString(_cursorIndexOfChannelProductId);
            }
            _result.channelProductId = _tmpChannelProductId;
            final String _tmpChannelSubGroupId;
            if (_cursor.isNull(_cursorIndexOfChannelSubGroupId)) {
              _tmpChannelSubGroupId = null;
            } else {
              _tmpChannelSubGroupId = _cursor.getString(_cursorIndexOfChannelSubGroupId);
            }
            _result.channelSubGroupId = _tmpChannelSubGroupId;
            final String _tmpChannelOrderInfo;
            if (_cursor.isNull(_cursorIndexOfChannelOrderInfo)) {
              _tmpChannelOrderInfo = null;
            } else {
              _tmpChannelOrderInfo = _cursor.getString(_cursorIndexOfChannelOrderInfo);
            }
            _result.channelOrderInfo = _tmpChannelOrderInfo;
            final String _tmpChannelOrderId;
            if (_cursor.isNull(_cursorIndexOfChannelOrderId)) {
              _tmpChannelOrderId = null;
            } else {
              _tmpChannelOrderId = _cursor.getString(_cursorIndexOfChannelOrderId);
            }
            _result.channelOrderId = _tmpChannelOrderId;
            final int _tmpPayChannelId;
            _tmpPayChannelId = _cursor.getInt(_cursorIndexOfPayChannelId);
            _result.payChannelId = _tmpPayChannelId;
            final String _tmpPayChannel;
            if (_cursor.isNull(_cursorIndexOfPayChannel)) {
              _tmpPayChannel = null;
            } else {
              _tmpPayChannel = _cursor.getString(_cursorIndexOfPayChannel);
            }
            _result.payChannel = _tmpPayChannel;
            final long _tmpPrice;
            _tmpPrice = _cursor.getLong(_cursorIndexOfPrice);
            _result.price = _tmpPrice;
            final String _tmpPriceCurrencyCode;
            if (_cursor.isNull(_cursorIndexOfPriceCurrencyCode)) {
              _tmpPriceCurrencyCode = null;
            } else {
              _tmpPriceCurrencyCode = _cursor.getString(_cursorIndexOfPriceCurrencyCode);
            }
            _result.priceCurrencyCode = _tmpPriceCurrencyCode;
            final boolean _tmpNotifyOrderState;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNotifyOrderState);
            // Any non-zero stored value reads as true, so 1 maps back to true and 0 to false,
            // matching the insert's encoding.
            _tmpNotifyOrderState = _tmp != 0;
            _result.notifyOrderState = _tmpNotifyOrderState;
            final long _tmpCreateTimestamp;
            _tmpCreateTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp);
            _result.createTimestamp = _tmpCreateTimestamp;
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            _result.updateTimestamp = _tmpUpdateTimestamp;
            final int _tmpVerifyFailedTimes;
            _tmpVerifyFailedTimes = _cursor.getInt(_cursorIndexOfVerifyFailedTimes);
            _result.verifyFailedTimes = _tmpVerifyFailedTimes;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the statement is released. After release the pooled query
          // may be handed to another caller, so it must not be touched again.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Rewrites the stored rows that share the Order's orderId and resumes the caller with the number
  // of rows changed. That number is 0 when no row has that order_id.
  @Override
  public Object updateOrder(final Order order, Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // _total starts at zero and handle adds the count of rows it changed. With a single Order
        // passed in, the sum is just that one statement's count.
        int _total = 0;
        // As in insertOrder, the update is committed only if handle returns without throwing. An
        // abort from a constraint violation leaves the transaction unmarked, and endTransaction in
        // finally rolls it back.
        __db.beginTransaction();
        try {
          _total +=__updateAdapterOfOrder.handle(order);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Uses the same mapping as findOrderById but matches on pay_channel_order_id. The query has no
  // ORDER BY or LIMIT, so when several rows share the value, SQLite decides which one moveToFirst
  // lands on.
  @Override
  public Object findOrderByChannelOrderId(final String channelOrderId,
      Continuation<? super Order> $completion) {
    final String _sql = "SELECT * FROM order_table WHERE pay_channel_order_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null channel order id binds NULL and so matches no row. The result is null even if some
    // stored orders have a NULL pay_channel_order_id.
    if (channelOrderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelOrderId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Order>() {
      @Override
      public Order call() throws Exception {
        // Cursor handling is the same as in findOrderById: column indices are looked up by name
        // once, and the cursor and pooled query are freed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfGameExtInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "game_ext_info");
          final int _cursorIndexOfGameGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "game_goods_id");
          final int _cursorIndexOfGameGoodsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "game_goods_count");
          final int _cursorIndexOfChannelProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_product_id");
          final int _cursorIndexOfChannelSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_sub_group_id");
          final int _cursorIndexOfChannelOrderInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_order_info");
          final int _cursorIndexOfChannelOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_order_id");
          final int _cursorIndexOfPayChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_id");
          final int _cursorIndexOfPayChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfPriceCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "price_currency_code");
          final int _cursorIndexOfNotifyOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_order_state_to_backend");
          final int _cursorIndexOfCreateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "create_timestamp");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamp");
          final int _cursorIndexOfVerifyFailedTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "verify_failed_times");
          final Order _result;
          // The first row, if any, is mapped with the same per-column rules; an empty result gives
          // null.
          if(_cursor.moveToFirst()) {
            _result = new Order();
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            _result.orderId = _tmpOrderId;
            final int _tmpOrderState;
            _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
            _result.orderState = _tmpOrderState;
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            _result.accountId = _tmpAccountId;
            final String _tmpGameExtInfo;
            if (_cursor.isNull(_cursorIndexOfGameExtInfo)) {
              _tmpGameExtInfo = null;
            } else {
              _tmpGameExtInfo = _cursor.getString(_cursorIndexOfGameExtInfo);
            }
            _result.gameExtInfo = _tmpGameExtInfo;
            final long _tmpGameGoodsId;
            _tmpGameGoodsId = _cursor.getLong(_cursorIndexOfGameGoodsId);
            _result.gameGoodsId = _tmpGameGoodsId;
            final int _tmpGameGoodsCount;
            _tmpGameGoodsCount = _cursor.getInt(_cursorIndexOfGameGoodsCount);
            _result.gameGoodsCount = _tmpGameGoodsCount;
            final String _tmpChannelProductId;
            if (_cursor.isNull(_cursorIndexOfChannelProductId)) {
              _tmpChannelProductId = null;
            } else {
              _tmpChannelProductId = _cursor.getString(_cursorIndexOfChannelProductId);
            }
            _result.channelProductId = _tmpChannelProductId;
            final String _tmpChannelSubGroupId;
            if (_cursor.isNull(_cursorIndexOfChannelSubGroupId)) {
              _tmpChannelSubGroupId = null;
            } else {
              _tmpChannelSubGroupId = _cursor.getString(_cursorIndexOfChannelSubGroupId);
            }
            _result.channelSubGroupId = _tmpChannelSubGroupId;
            final String _tmpChannelOrderInfo;
            if (_cursor.isNull(_cursorIndexOfChannelOrderInfo)) {
              _tmpChannelOrderInfo = null;
            } else {
              _tmpChannelOrderInfo = _cursor.getString(_cursorIndexOfChannelOrderInfo);
            }
            _result.channelOrderInfo = _tmpChannelOrderInfo;
            final String _tmpChannelOrderId;
            if (_cursor.isNull(_cursorIndexOfChannelOrderId)) {
              _tmpChannelOrderId = null;
            } else {
              _tmpChannelOrderId = _cursor.getString(_cursorIndexOfChannelOrderId);
            }
            _result.channelOrderId = _tmpChannelOrderId;
            final int _tmpPayChannelId;
            _tmpPayChannelId = _cursor.getInt(_cursorIndexOfPayChannelId);
            _result.payChannelId = _tmpPayChannelId;
            final String _tmpPayChannel;
            if (_cursor.isNull(_cursorIndexOfPayChannel)) {
              _tmpPayChannel = null;
            } else {
              _tmpPayChannel = _cursor.getString(_cursorIndexOfPayChannel);
            }
            _result.payChannel = _tmpPayChannel;
            final long _tmpPrice;
            _tmpPrice = _cursor.getLong(_cursorIndexOfPrice);
            _result.price = _tmpPrice;
            final String _tmpPriceCurrencyCode;
            if (_cursor.isNull(_cursorIndexOfPriceCurrencyCode)) {
              _tmpPriceCurrencyCode = null;
            } else {
              _tmpPriceCurrencyCode = _cursor.getString(_cursorIndexOfPriceCurrencyCode);
            }
            _result.priceCurrencyCode = _tmpPriceCurrencyCode;
            final boolean _tmpNotifyOrderState;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNotifyOrderState);
            _tmpNotifyOrderState = _tmp != 0;
            _result.notifyOrderState = _tmpNotifyOrderState;
            final long _tmpCreateTimestamp;
            _tmpCreateTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp);
            _result.createTimestamp = _tmpCreateTimestamp;
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            _result.updateTimestamp = _tmpUpdateTimestamp;
            final int _tmpVerifyFailedTimes;
            _tmpVerifyFailedTimes = _cursor.getInt(_cursorIndexOfVerifyFailedTimes);
            _result.verifyFailedTimes = _tmpVerifyFailedTimes;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Only reads. It finds the most recently updated order that matches all three channel fields and
  // resumes the caller with it, or with null if none match. No column is written.
  @Override
  public Object updateChannelInfo(final int payChannelId, final String channelProductId,
      final String channelOrderInfo, Continuation<? super Order> $completion) {
    // ORDER BY update_timestamp desc with limit 1 picks the newest match. For example, if rows
    // with update_timestamp 100 and 250 both match, the row with 250 is returned.
    final String _sql = "SELECT * FROM order_table WHERE pay_channel_id=? AND pay_channel_product_id=? AND pay_channel_order_info=? ORDER BY update_timestamp desc limit 1";
    // The pooled query is sized for three arguments, matching the three placeholders in the order
    // they are bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // payChannelId is a primitive int bound as an integer, so it has no null case.
    _statement.bindLong(_argIndex, payChannelId);
    _argIndex = 2;
    // A null product id binds NULL, and since '=' never matches NULL, a null here makes the method
    // return null. The same holds for channelOrderInfo.
    if (channelProductId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelProductId);
    }
    _argIndex = 3;
    if (channelOrderInfo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelOrderInfo);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Order>() {
      @Override
      public Order call() throws Exception {
        // The cursor is always closed and the query released in finally, even when a column lookup
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfGameExtInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "game_ext_info");
          final int _cursorIndexOfGameGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "game_goods_id");
          final int _cursorIndexOfGameGoodsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "game_goods_count");
          final int _cursorIndexOfChannelProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_product_id");
          final int _cursorIndexOfChannelSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_sub_group_id");
          final int _cursorIndexOfChannelOrderInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_order_info");
          final int _cursorIndexOfChannelOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_order_id");
          final int _cursorIndexOfPayChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_id");
          final int _cursorIndexOfPayChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfPriceCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "price_currency_code");
          final int _cursorIndexOfNotifyOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_order_state_to_backend");
          final int _cursorIndexOfCreateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "create_timestamp");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamp");
          final int _cursorIndexOfVerifyFailedTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "verify_failed_times");
          final Order _result;
          // With limit 1, at most one row comes back, so moveToFirst either finds the newest match
          // or reports an empty result.
          if(_cursor.moveToFirst()) {
            _result = new Order();
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            _result.orderId = _tmpOrderId;
            final int _tmpOrderState;
            _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
            _result.orderState = _tmpOrderState;
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            _result.accountId = _tmpAccountId;
            final String _tmpGameExtInfo;
            if (_cursor.isNull(_cursorIndexOfGameExtInfo)) {
              _tmpGameExtInfo = null;
            } else {
              _tmpGameExtInfo = _cursor.getString(_cursorIndexOfGameExtInfo);
            }
            _result.gameExtInfo = _tmpGameExtInfo;
            final long _tmpGameGoodsId;
            _tmpGameGoodsId = _cursor.getLong(_cursorIndexOfGameGoodsId);
            _result.gameGoodsId = _tmpGameGoodsId;
            final int _tmpGameGoodsCount;
            _tmpGameGoodsCount = _cursor.getInt(_cursorIndexOfGameGoodsCount);
            _result.gameGoodsCount = _tmpGameGoodsCount;
            final String _tmpChannelProductId;
            if (_cursor.isNull(_cursorIndexOfChannelProductId)) {
              _tmpChannelProductId = null;
            } else {
              _tmpChannelProductId = _cursor.getString(_cursorIndexOfChannelProductId);
            }
            _result.channelProductId = _tmpChannelProductId;
            final String _tmpChannelSubGroupId;
            if (_cursor.isNull(_cursorIndexOfChannelSubGroupId)) {
              _tmpChannelSubGroupId = null;
            } else {
              _tmpChannelSubGroupId = _cursor.getString(_cursorIndexOfChannelSubGroupId);
            }
            _result.channelSubGroupId = _tmpChannelSubGroupId;
            final String _tmpChannelOrderInfo;
            if (_cursor.isNull(_cursorIndexOfChannelOrderInfo)) {
              _tmpChannelOrderInfo = null;
            } else {
              _tmpChannelOrderInfo = _cursor.getString(_cursorIndexOfChannelOrderInfo);
            }
            _result.channelOrderInfo = _tmpChannelOrderInfo;
            final String _tmpChannelOrderId;
            if (_cursor.isNull(_cursorIndexOfChannelOrderId)) {
              _tmpChannelOrderId = null;
            } else {
              _tmpChannelOrderId = _cursor.getString(_cursorIndexOfChannelOrderId);
            }
            _result.channelOrderId = _tmpChannelOrderId;
            final int _tmpPayChannelId;
            _tmpPayChannelId = _cursor.getInt(_cursorIndexOfPayChannelId);
            _result.payChannelId = _tmpPayChannelId;
            final String _tmpPayChannel;
            if (_cursor.isNull(_cursorIndexOfPayChannel)) {
              _tmpPayChannel = null;
            } else {
              _tmpPayChannel = _cursor.getString(_cursorIndexOfPayChannel);
            }
            _result.payChannel = _tmpPayChannel;
            final long _tmpPrice;
            _tmpPrice = _cursor.getLong(_cursorIndexOfPrice);
            _result.price = _tmpPrice;
            final String _tmpPriceCurrencyCode;
            if (_cursor.isNull(_cursorIndexOfPriceCurrencyCode)) {
              _tmpPriceCurrencyCode = null;
            } else {
              _tmpPriceCurrencyCode = _cursor.getString(_cursorIndexOfPriceCurrencyCode);
            }
            _result.priceCurrencyCode = _tmpPriceCurrencyCode;
            final boolean _tmpNotifyOrderState;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNotifyOrderState);
            _tmpNotifyOrderState = _tmp != 0;
            _result.notifyOrderState = _tmpNotifyOrderState;
            final long _tmpCreateTimestamp;
            _tmpCreateTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp);
            _result.createTimestamp = _tmpCreateTimestamp;
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            _result.updateTimestamp = _tmpUpdateTimestamp;
            final int _tmpVerifyFailedTimes;
            _tmpVerifyFailedTimes = _cursor.getInt(_cursorIndexOfVerifyFailedTimes);
            _result.verifyFailedTimes = _tmpVerifyFailedTimes;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Only reads. It returns every order of the given account whose order_state is 2 and whose
  // verify_failed_times is at most failedTimes.
  @Override
  public Object updateVerifyFailedTimes(final String accountId, final int failedTimes,
      Continuation<? super List<Order>> $completion) {
    // The bound is inclusive: with failedTimes 3, rows with 0, 1, 2 or 3 recorded failures are
    // returned and a row with 4 is not. The state value 2 is written into the SQL rather than
    // passed as a parameter.
    final String _sql = "SELECT * FROM order_table WHERE account_id=? AND order_state=2 AND verify_failed_times <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null accountId binds NULL, which account_id=? never matches, so the list comes back empty.
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, failedTimes);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Order>>() {
      @Override
      public List<Order> call() throws Exception {
        // Column lookup and cleanup are the same as in the single-row queries; only the row loop
        // differs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfGameExtInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "game_ext_info");
          final int _cursorIndexOfGameGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "game_goods_id");
          final int _cursorIndexOfGameGoodsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "game_goods_count");
          final int _cursorIndexOfChannelProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_product_id");
          final int _cursorIndexOfChannelSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_sub_group_id");
          final int _cursorIndexOfChannelOrderInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_order_info");
          final int _cursorIndexOfChannelOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_order_id");
          final int _cursorIndexOfPayChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_id");
          final int _cursorIndexOfPayChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfPriceCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "price_currency_code");
          final int _cursorIndexOfNotifyOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_order_state_to_backend");
          final int _cursorIndexOfCreateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "create_timestamp");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamp");
          final int _cursorIndexOfVerifyFailedTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "verify_failed_times");
          // The list is presized from the row count. It is returned empty, not null, when nothing
          // matches, so callers can iterate it without a null check.
          final List<Order> _result = new ArrayList<Order>(_cursor.getCount());
          // moveToNext starts from the position before the first row and visits each row once.
          // Every matching order is therefore mapped, in whatever order SQLite yields them, since
          // the SQL has no ORDER BY.
          while(_cursor.moveToNext()) {
            final Order _item;
            // Each row gets its own new Order, so no two list elements share an object.
            _item = new Order();
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            _item.orderId = _tmpOrderId;
            final int _tmpOrderState;
            _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
            _item.orderState = _tmpOrderState;
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            _item.accountId = _tmpAccountId;
            final String _tmpGameExtInfo;
            if (_cursor.isNull(_cursorIndexOfGameExtInfo)) {
              _tmpGameExtInfo = null;
            } else {
              _tmpGameExtInfo = _cursor.getString(_cursorIndexOfGameExtInfo);
            }
            _item.gameExtInfo = _tmpGameExtInfo;
            final long _tmpGameGoodsId;
            _tmpGameGoodsId = _cursor.getLong(_cursorIndexOfGameGoodsId);
            _item.gameGoodsId = _tmpGameGoodsId;
            final int _tmpGameGoodsCount;
            _tmpGameGoodsCount = _cursor.getInt(_cursorIndexOfGameGoodsCount);
            _item.gameGoodsCount = _tmpGameGoodsCount;
            final String _tmpChannelProductId;
            if (_cursor.isNull(_cursorIndexOfChannelProductId)) {
              _tmpChannelProductId = null;
            } else {
              _tmpChannelProductId = _cursor.getString(_cursorIndexOfChannelProductId);
            }
            _item.channelProductId = _tmpChannelProductId;
            final String _tmpChannelSubGroupId;
            if (_cursor.isNull(_cursorIndexOfChannelSubGroupId)) {
              _tmpChannelSubGroupId = null;
            } else {
              _tmpChannelSubGroupId = _cursor.getString(_cursorIndexOfChannelSubGroupId);
            }
            _item.channelSubGroupId = _tmpChannelSubGroupId;
            final String _tmpChannelOrderInfo;
            if (_cursor.isNull(_cursorIndexOfChannelOrderInfo)) {
              _tmpChannelOrderInfo = null;
            } else {
              _tmpChannelOrderInfo = _cursor.getString(_cursorIndexOfChannelOrderInfo);
            }
            _item.channelOrderInfo = _tmpChannelOrderInfo;
            final String _tmpChannelOrderId;
            if (_cursor.isNull(_cursorIndexOfChannelOrderId)) {
              _tmpChannelOrderId = null;
            } else {
              _tmpChannelOrderId = _cursor.getString(_cursorIndexOfChannelOrderId);
            }
            _item.channelOrderId = _tmpChannelOrderId;
            final int _tmpPayChannelId;
            _tmpPayChannelId = _cursor.getInt(_cursorIndexOfPayChannelId);
            _item.payChannelId = _tmpPayChannelId;
            final String _tmpPayChannel;
            if (_cursor.isNull(_cursorIndexOfPayChannel)) {
              _tmpPayChannel = null;
            } else {
              _tmpPayChannel = _cursor.getString(_cursorIndexOfPayChannel);
            }
            _item.payChannel = _tmpPayChannel;
            final long _tmpPrice;
            _tmpPrice = _cursor.getLong(_cursorIndexOfPrice);
            _item.price = _tmpPrice;
            final String _tmpPriceCurrencyCode;
            if (_cursor.isNull(_cursorIndexOfPriceCurrencyCode)) {
              _tmpPriceCurrencyCode = null;
            } else {
              _tmpPriceCurrencyCode = _cursor.getString(_cursorIndexOfPriceCurrencyCode);
            }
            _item.priceCurrencyCode = _tmpPriceCurrencyCode;
            final boolean _tmpNotifyOrderState;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNotifyOrderState);
            _tmpNotifyOrderState = _tmp != 0;
            _item.notifyOrderState = _tmpNotifyOrderState;
            final long _tmpCreateTimestamp;
            _tmpCreateTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp);
            _item.createTimestamp = _tmpCreateTimestamp;
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            _item.updateTimestamp = _tmpUpdateTimestamp;
            final int _tmpVerifyFailedTimes;
            _tmpVerifyFailedTimes = _cursor.getInt(_cursorIndexOfVerifyFailedTimes);
            _item.verifyFailedTimes = _tmpVerifyFailedTimes;
            // The item is appended only after all eighteen fields are set, so the list never holds
            // a partly filled Order.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Only reads. It returns orders of the account whose order_state is not 3, whose notify flag
  // equals oldState, and whose sub group id is NULL or empty.
  @Override
  public Object updateNotifyState(final String accountId, final boolean oldState,
      Continuation<? super List<Order>> $completion) {
    // The parentheses keep the OR local. Without them, AND binds tighter than OR, so any row with
    // an empty sub group id would match for any account, state or flag. NULL and '' both count as
    // having no sub group; for non-null values, IS compares like =.
    final String _sql = "SELECT * FROM order_table WHERE account_id=? AND order_state!=3 AND notify_order_state_to_backend=? AND (pay_channel_sub_group_id is null or pay_channel_sub_group_id is '')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    _argIndex = 2;
    final int _tmp;
    // The boolean is encoded as 1 or 0, matching how notifyOrderState is stored. For example,
    // oldState false binds 0 and selects orders whose flag was saved as false.
    _tmp = oldState ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Order>>() {
      @Override
      public List<Order> call() throws Exception {
        // Reads every matching row into a new list, following the same cursor rules as
        // updateVerifyFailedTimes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfGameExtInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "game_ext_info");
          final int _cursorIndexOfGameGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "game_goods_id");
          final int _cursorIndexOfGameGoodsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "game_goods_count");
          final int _cursorIndexOfChannelProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_product_id");
          final int _cursorIndexOfChannelSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_sub_group_id");
          final int _cursorIndexOfChannelOrderInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_order_info");
          final int _cursorIndexOfChannelOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_order_id");
          final int _cursorIndexOfPayChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel_id");
          final int _cursorIndexOfPayChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_channel");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfPriceCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "price_currency_code");
          final int _cursorIndexOfNotifyOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_order_state_to_backend");
          final int _cursorIndexOfCreateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "create_timestamp");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamp");
          final int _cursorIndexOfVerifyFailedTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "verify_failed_times");
          final List<Order> _result = new ArrayList<Order>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Order _item;
            _item = new Order();
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            _item.orderId = _tmpOrderId;
            final int _tmpOrderState;
            _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
            _item.orderState = _tmpOrderState;
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            _item.accountId = _tmpAccountId;
            final String _tmpGameExtInfo;
            if (_cursor.isNull(_cursorIndexOfGameExtInfo)) {
              _tmpGameExtInfo = null;
            } else {
              _tmpGameExtInfo = _cursor.getString(_cursorIndexOfGameExtInfo);
            }
            _item.gameExtInfo = _tmpGameExtInfo;
            final long _tmpGameGoodsId;
            _tmpGameGoodsId = _cursor.getLong(_cursorIndexOfGameGoodsId);
            _item.gameGoodsId = _tmpGameGoodsId;
            final int _tmpGameGoodsCount;
            _tmpGameGoodsCount = _cursor.getInt(_cursorIndexOfGameGoodsCount);
            _item.gameGoodsCount = _tmpGameGoodsCount;
            final String _tmpChannelProductId;
            if (_cursor.isNull(_cursorIndexOfChannelProductId)) {
              _tmpChannelProductId = null;
            } else {
              _tmpChannelProductId = _cursor.getString(_cursorIndexOfChannelProductId);
            }
            _item.channelProductId = _tmpChannelProductId;
            final String _tmpChannelSubGroupId;
            if (_cursor.isNull(_cursorIndexOfChannelSubGroupId)) {
              _tmpChannelSubGroupId = null;
            } else {
              _tmpChannelSubGroupId = _cursor.getString(_cursorIndexOfChannelSubGroupId);
            }
            _item.channelSubGroupId = _tmpChannelSubGroupId;
            final String _tmpChannelOrderInfo;
            if (_cursor.isNull(_cursorIndexOfChannelOrderInfo)) {
              _tmpChannelOrderInfo = null;
            } else {
              _tmpChannelOrderInfo = _cursor.getString(_cursorIndexOfChannelOrderInfo);
            }
            _item.channelOrderInfo = _tmpChannelOrderInfo;
            final String _tmpChannelOrderId;
            if (_cursor.isNull(_cursorIndexOfChannelOrderId)) {
              _tmpChannelOrderId = null;
            } else {
              _tmpChannelOrderId = _cursor.getString(_cursorIndexOfChannelOrderId);
            }
            _item.channelOrderId = _tmpChannelOrderId;
            final int _tmpPayChannelId;
            _tmpPayChannelId = _cursor.getInt(_cursorIndexOfPayChannelId);
            _item.payChannelId = _tmpPayChannelId;
            final String _tmpPayChannel;
            if (_cursor.isNull(_cursorIndexOfPayChannel)) {
              _tmpPayChannel = null;
            } else {
              _tmpPayChannel = _cursor.getString(_cursorIndexOfPayChannel);
            }
            _item.payChannel = _tmpPayChannel;
            final long _tmpPrice;
            _tmpPrice = _cursor.getLong(_cursorIndexOfPrice);
            _item.price = _tmpPrice;
            final String _tmpPriceCurrencyCode;
            if (_cursor.isNull(_cursorIndexOfPriceCurrencyCode)) {
              _tmpPriceCurrencyCode = null;
            } else {
              _tmpPriceCurrencyCode = _cursor.getString(_cursorIndexOfPriceCurrencyCode);
            }
            _item.priceCurrencyCode = _tmpPriceCurrencyCode;
            final boolean _tmpNotifyOrderState;
            // _tmp is already used in the enclosing method for the bound flag, so this variable is
            // named _tmp_1. It holds the stored 1/0 value that becomes notifyOrderState.
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNotifyOrderState);
            _tmpNotifyOrderState = _tmp_1 != 0;
            _item.notifyOrderState = _tmpNotifyOrderState;
            final long _tmpCreateTimestamp;
            _tmpCreateTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp);
            _item.createTimestamp = _tmpCreateTimestamp;
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            _item.updateTimestamp = _tmpUpdateTimestamp;
            final int _tmpVerifyFailedTimes;
            _tmpVerifyFailedTimes = _cursor.getInt(_cursorIndexOfVerifyFailedTimes);
            _item.verifyFailedTimes = _tmpVerifyFailedTimes;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No type converters are needed by this DAO.
  public static List getRequiredConverters() {
    // Returns an immutable empty list; the raw List type leaves its element type unspecified.
    return Collections.emptyList();
  }
}
