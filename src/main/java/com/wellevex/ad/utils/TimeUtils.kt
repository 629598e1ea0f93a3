/*
 * Formats the current moment as yyyy-MM-dd HH:mm:ss in UTC with one shared formatter. Each format
 * call locks on it, because SimpleDateFormat is not thread-safe.
 */
package com.wellevex.ad.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeUtils {

    companion object {

        private val sTimeFormat = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.US
        ).apply {
            timeZone = TimeZone.getTimeZone("UTC-0")
        }

        @JvmStatic
        fun getCurrentFormatTime(): String {
            return synchronized(sTimeFormat) { sTimeFormat.format(Date()) }
        }

    }
}
