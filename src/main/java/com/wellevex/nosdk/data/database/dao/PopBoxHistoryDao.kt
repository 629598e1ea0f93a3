/*
 * Inserts pop_box_history_table rows and looks one up by exact account, box type, sub type and
 * version.
 */
package com.wellevex.nosdk.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.wellevex.nosdk.data.database.table.PopBoxHistoryTable

@Dao
interface PopBoxHistoryDao {

    @Query("SELECT * FROM pop_box_history_table " +
            "WHERE account_id = :accountId " +
            "AND box_type = :boxType " +
            "AND box_sub_type = :boxSubType " +
            "AND box_version = :boxVersion")
    /**
     * The table has no unique constraint, so repeated inserts can leave duplicates; this returns
     * the first match, or null.
     */
    suspend fun findPopBoxHistory(accountId: String, boxType: Int, boxSubType: Int, boxVersion: String): PopBoxHistoryTable?

    @Insert
    suspend fun insertPopBoxHistory(table: PopBoxHistoryTable): Long
}
