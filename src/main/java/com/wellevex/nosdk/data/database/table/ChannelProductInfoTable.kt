/*
 * Room entity for one product's price, currency and extra text on one pay channel, with at most
 * one row per product and channel pair.
 */
package com.wellevex.nosdk.data.database.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "channel_product_info_table",
    indices = [Index("product_id", "channel_id", unique = true)])
class ChannelProductInfoTable {

    /**
     * Left at 0, the id is assigned by SQLite on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0

    @ColumnInfo(name = "product_id")
    var productId: String = ""

    @ColumnInfo(name = "channel_id")
    var channelId: Int = 0

    @ColumnInfo(name = "price")
    var price: Long = 0

    /**
     * This column name is camel case, unlike the others, and must stay that way to match the table
     * created by the 2-to-3 migration.
     */
    @ColumnInfo(name = "currencyCode")
    var currencyCode: String = ""

    @ColumnInfo(name = "extra")
    var extra: String = ""

    override fun toString(): String {
        return "ChannelProductInfoTable(" +
                "id=$id, " +
                "productId='$productId', " +
                "channelId=$channelId, " +
                "price=$price, " +
                "currencyCode='$currencyCode', " +
                "extra='$extra')"
    }
}
