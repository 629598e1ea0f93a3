/*
 * Keeps a JSON array of ANR timestamps in shared preferences, limited to the last 30 days.
 * recordOnceAnrTime appends the current time and then prunes, while updateAnrTimeInfo only prunes.
 * Both swallow any exception, so a stored value that fails to parse is left as it is.
 */
package com.wellevex.nosdk.anrcanary.config

import android.content.Context
import com.alibaba.fastjson.JSON
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SpUtils
import java.util.Date
import java.util.concurrent.TimeUnit

object AnrNativeConfig {
    /**
     * anr 时间记录列表
     */
    val ANR_RECORD_TIME_LIST = "anr_record_time_list"

    /**
     * anr 发生次数
     */
    val ANR_RECORD_NUMS = "anr_record_nums"


    fun updateAnrTimeInfo(context: Context) {
        try {
            val string = SpUtils.getString(context, ANR_RECORD_TIME_LIST, "[]")
            val list = JSON.parseArray(string, Long::class.java)
            // An empty list is not rewritten.
            if (list.size > 0) {
                val newDate = Date()
                // DAYS.convert truncates, so a record 30 days and 23 hours old gives 30 and is
                // kept, while one 31 days old is dropped.
                val validRecords = list.filter {
                    TimeUnit.DAYS.convert(newDate.time - it,
                        TimeUnit.MILLISECONDS) <= 30
            }
                val toJSONString = JSON.toJSONString(validRecords)
                SpUtils.putString(context, ANR_RECORD_TIME_LIST, toJSONString)
                LogUtils.d(toJSONString)
            }
        } catch (e: Exception) {
        }
    }

    fun recordOnceAnrTime(
         context: Context,
    ) {
        try {
            val string = SpUtils.getString(context, ANR_RECORD_TIME_LIST, "[]")
            val list = JSON.parseArray(string, Long::class.java)
            // The new time is appended before filtering, so its age is about zero and it survives
            // the filter.
            list.add(System.currentTimeMillis())
            val newDate = Date()
            val validRecords = list.filter { TimeUnit.DAYS.convert(newDate.time - it,
                TimeUnit.MILLISECONDS) <= 30 }
            val toJSONString = JSON.toJSONString(validRecords)
            SpUtils.putString(context, ANR_RECORD_TIME_LIST, toJSONString)
            LogUtils.d(toJSONString)
        } catch (e: Exception) {
        }
    }
}
