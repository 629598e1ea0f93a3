/*
 * Stores channel product rows in bulk and reads one back by channel id and product id.
 */
package com.wellevex.nosdk.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.wellevex.nosdk.data.database.table.ChannelProductInfoTable

@Dao
interface ProductInfoDao {

    @Query("SELECT * FROM channel_product_info_table " +
            "WHERE channel_id = :channelId " +
            "AND product_id = :productId")
    suspend fun findProductInfo(channelId: Int, productId: String): ChannelProductInfoTable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTables(tables: List<ChannelProductInfoTable>)
}
