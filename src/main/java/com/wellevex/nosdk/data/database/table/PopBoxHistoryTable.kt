/*
 * Room entity for one pop-box history row per account, box type, sub type and version, plus three
 * integer flags that a later migration added with a default of 0.
 */
package com.wellevex.nosdk.data.database.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pop_box_history_table")
class PopBoxHistoryTable {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0

    @ColumnInfo(name = "account_id")
    var accountId: String = ""

    @ColumnInfo(name = "box_type")
    var boxType: Int = 0

    @ColumnInfo(name = "box_sub_type")
    var boxSubType: Int = 0

    @ColumnInfo(name = "box_version")
    var boxVersion: String = ""

    /**
     * The property names differ from the column names; only the column names must match the SQL in
     * the 6-to-7 migration.
     */
    @ColumnInfo(name = "marketing_switch")
    var showMailAllow: Int = 0

    @ColumnInfo(name = "marketing_mail_switch")
    var defaultMailAllow: Int = 0

    @ColumnInfo(name = "forbid_upload_allowsell")
    var forbidUploadAllowSell: Int = 0

    override fun toString(): String {
        return "PopBoxHistoryTable(id=$id, accountId='$accountId', boxType=$boxType, boxSubType=$boxSubType, boxVersion=$boxVersion, showMailAllow=$showMailAllow, defaultMailAllow=$defaultMailAllow, forbidUploadAllowSell=$forbidUploadAllowSell)"
    }
}
