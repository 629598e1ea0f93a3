package com.wellevex.nosdk.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.wellevex.nosdk.data.database.table.Order

@Dao
abstract class OrderDao {

    @Query("SELECT * FROM order_table " +
            "WHERE order_id = :orderId")
    /**
     * order_id is the primary key, so at most one row matches. Returns null when absent.
     */
    abstract suspend fun findOrderById(orderId: String): Order?

    @Query("SELECT * FROM order_table " +
            "WHERE pay_channel_order_id = :channelOrderID")
    /**
     * pay_channel_order_id has no unique constraint. If several rows match, Room returns the first
     * one.
     */
    abstract suspend fun findOrderByChannelOrderId(channelOrderID: String): Order?

    @Insert
    abstract suspend fun insertOrder(order: Order)

    /**
     * The two clock reads are separate, so the timestamps may differ by a millisecond.
     */
    suspend fun createOrder(order: Order) {
        order.createTimestamp = System.currentTimeMillis()
        order.updateTimestamp = System.currentTimeMillis()
        insertOrder(order)
    }

    suspend fun refreshOrder(order: Order) {
        order.updateTimestamp = System.currentTimeMillis()
        updateOrder(order)
    }

    @Update
    abstract suspend fun updateOrder(order: Order)

    @Query("UPDATE order_table " +
            "SET pay_channel_order_info = :channelOrderInfo, " +
            "pay_channel_product_id = :channelProductId " +
            "WHERE pay_channel_id = :channelId " +
            "AND order_state = 3 " +
            "AND (pay_channel_order_info IS NULL OR pay_channel_order_info = '')")
    /**
     * Only fills state-3 orders on this channel whose order info is null or empty. Filled rows
     * keep their values, and update_timestamp is not touched.
     */
    abstract suspend fun updateChannelInfo(channelId: Int, channelProductId: String, channelOrderInfo: String)

    @Query("UPDATE order_table " +
            "SET notify_order_state_to_backend = :notifyBackendState " +
            "WHERE account_id = :accountId " +
            "AND pay_channel_id != 0 " +
            "AND order_state = 2")
    /**
     * The Boolean is stored as 0 or 1. Only state-2 orders with a nonzero pay_channel_id are
     * changed.
     */
    abstract suspend fun updateNotifyState(accountId: String, notifyBackendState: Boolean)

    @Query("UPDATE order_table " +
            "SET verify_failed_times = :underVerifyFailedTimes " +
            "WHERE account_id = :accountId " +
            "AND order_state = 3")
    abstract suspend fun updateVerifyFailedTimes(accountId: String, underVerifyFailedTimes: Int)
}
