/*
 * Implements the notification DAO by passing each operation to Room's CoroutinesRoom.execute.
 * Writes run with inTransaction set to true, and reads run outside a transaction with a
 * cancellation signal. Each method builds a RoomSQLiteQuery, or relies on the adapters and
 * prepared statements held in the fields, and hands this DAO plus its query or entity to a
 * dedicated callable. The fields are set at construction, so they exist before any method can run.
 * Results come back untyped and are cast to each method's declared return type.
 */
package com.wellevex.push.data.database.dao

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import com.wellevex.push.data.database.PushSdkDatabase_Impl
import com.wellevex.push.data.database.entity.NotificationEntity

class NotificationDaoImpl(@JvmField val __db: PushSdkDatabase_Impl) : LocalNotificationDao {
    @JvmField val __insertionAdapterOfNotificationEntity = LocalNotificationInsertAdapter(__db)
    @JvmField val __deletionAdapterOfNotificationEntity = LocalNotificationDeleteAdapter(__db)

    init {
        // 仅创建，不保留引用
        LocalNotificationUpdateAdapter(__db)
    }

    @JvmField val __preparedStmtOfDeleteNotificationById = DeleteByIdStatement(__db)
    @JvmField val __preparedStmtOfDeleteAll = DeleteAllStatement(__db)

    override suspend fun insert(notification: NotificationEntity): Long {
        // The second argument runs the insert in a transaction, and the callable's result is cast
        // to Long.
        return CoroutinesRoom.execute(__db, true, InsertAndReturnIdCallable(this, notification)) as Long
    }

    override suspend fun getEarliest(): NotificationEntity? {
        // The query has no LIMIT, so ties on the minimum timestamp match several rows. Rows
        // carried over by Migration2To3 share one timestamp, which makes such ties likely.
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM local_notification_entity WHERE create_timestamp = (SELECT MIN(create_timestamp) FROM local_notification_entity)",
            0
        )
        // The signal lets a cancelled coroutine abort the running read.
        val signal = DBUtil.createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, signal, GetFirstEntityCallable(this, query)) as NotificationEntity?
    }

    override suspend fun delete(notification: NotificationEntity): Int {
        return CoroutinesRoom.execute(__db, true, DeleteEntityCallable(this, notification)) as Int
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun getAll(): List<NotificationEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM local_notification_entity", 0)
        val signal = DBUtil.createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, signal, GetAllCallable(this, query)) as List<NotificationEntity>
    }

    override suspend fun getById(id: Int): NotificationEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM local_notification_entity WHERE id = ?", 1)
        // Binds id to the only placeholder; RoomSQLiteQuery argument indexes start at 1.
        query.bindLong(1, id.toLong())
        val signal = DBUtil.createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, signal, GetSingleEntityCallable(this, query)) as NotificationEntity?
    }

    override suspend fun getCount(): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM local_notification_entity", 0)
        val signal = DBUtil.createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, signal, CountCallable(this, query)) as Int
    }

    override suspend fun deleteById(id: Int) {
        CoroutinesRoom.execute(__db, true, DeleteByIdCallable(this, id))
    }

    override suspend fun deleteAll() {
        CoroutinesRoom.execute(__db, true, DeleteAllCallable(this))
    }
}
