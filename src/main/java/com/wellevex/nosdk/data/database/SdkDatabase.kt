/*
 * Declares the Room database over the three entity classes at schema version 8, which must equal
 * the last migration's end version; Room generates the implementation and the three DAO getters,
 * and no schema file is exported.
 */
package com.wellevex.nosdk.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.wellevex.nosdk.data.database.dao.OrderDao
import com.wellevex.nosdk.data.database.dao.PopBoxHistoryDao
import com.wellevex.nosdk.data.database.dao.ProductInfoDao
import com.wellevex.nosdk.data.database.table.ChannelProductInfoTable
import com.wellevex.nosdk.data.database.table.Order
import com.wellevex.nosdk.data.database.table.PopBoxHistoryTable

@Database(
    entities = [ChannelProductInfoTable::class, Order::class, PopBoxHistoryTable::class],
    version = 8,
    exportSchema = false
)
abstract class SdkDatabase : RoomDatabase() {

    abstract fun productInfoDao(): ProductInfoDao
    abstract fun orderDao(): OrderDao
    abstract fun popBoxHistoryDao(): PopBoxHistoryDao
}
