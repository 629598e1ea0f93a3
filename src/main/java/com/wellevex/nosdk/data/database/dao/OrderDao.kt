/*
 * Reads and writes order_table rows. It is an abstract class rather than an interface so that
 * createOrder and refreshOrder can stamp timestamps before delegating to the generated insert and
 * update.
 */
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
     * Returns null when no row has this primary key.
     */
    abstract suspend fun findOrderById(orderId: String): Order?

    @Query("SELECT * FROM order_table " +
            "WHERE pay_channel_order_id = :channelOrderID")
    /**
     * pay_channel_order_id is not unique, so when several orders share it Room returns the first
     * row the query yields.
     */
    abstract suspend fun findOrderByChannelOrderId(channelOrderID: String): Order?

    @Insert
    abstract suspend fun insertOrder(order: Order): Long

    /**
     * Each timestamp reads the clock separately, so the two may differ by a millisecond. The
     * result is the new row id, and a duplicate order_id makes the default insert strategy throw.
     */
    suspend fun createOrder(order: Order): Long {
        order.createTimestamp = System.currentTimeMillis()
        order.updateTimestamp = System.currentTimeMillis()
        return insertOrder(order)
    }

    /**
     * Only updateTimestamp is set here. updateOrder matches the row by order_id and returns a
     * count that is dropped, so an order not in the table changes nothing and raises no error.
     */
    suspend fun refreshOrder(order: Order) {
        order.updateTimestamp = System.currentTimeMillis()
        updateOrder(order)
    }

    @Update
    abstract suspend fun updateOrder(order: Order): Int

    /**
     * When several rows match, the one with the largest update_timestamp is returned, and null
     * when none match.
     */
    @Query("SELECT * FROM order_table WHERE pay_channel_id=:channelId AND pay_channel_product_id=:channelProductId " +
            "AND pay_channel_order_info=:channelOrderInfo ORDER BY update_timestamp desc limit 1")
    /**
     * Reads (as OrderDaoImpl does) the latest order of this channel with this product and order info.
     */
    abstract suspend fun updateChannelInfo(channelId: Int, channelProductId: String, channelOrderInfo: String): Order?

    @Query("SELECT * FROM order_table WHERE account_id=:accountId AND order_state!=3 " +
            "AND notify_order_state_to_backend=:notifyBackendState " +
            "AND (pay_channel_sub_group_id is null or pay_channel_sub_group_id is '')")
    /**
     * Reads (as OrderDaoImpl does) the account's unfinished non-subscription orders with this
     * notify flag.
     */
    abstract suspend fun updateNotifyState(accountId: String, notifyBackendState: Boolean): MutableList<Order>

    /**
     * The bound is inclusive: with underVerifyFailedTimes 2, orders with 0, 1 or 2 failures are
     * returned, and an empty list when none qualify.
     */
    @Query("SELECT * FROM order_table WHERE account_id=:accountId AND order_state=2 " +
            "AND verify_failed_times <= :underVerifyFailedTimes")
    /** Reads (as OrderDaoImpl does) the account's consumed orders verified at most that often. */
    abstract suspend fun updateVerifyFailedTimes(accountId: String, underVerifyFailedTimes: Int): MutableList<Order>
}
