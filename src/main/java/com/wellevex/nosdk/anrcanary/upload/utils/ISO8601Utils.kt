/*
 * Formats a Date as a UTC ISO 8601 stamp, with milliseconds optional.
 */
package com.wellevex.nosdk.anrcanary.upload.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * ISO 8601 time stamps in UTC, e.g. 2024-05-01T10:00:00.123Z (without millis: 2024-05-01T10:00:00Z).
 */
object ISO8601Utils {

    @JvmStatic
    fun format(date: Date, millis: Boolean): String {
        val pattern = if (millis) "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" else "yyyy-MM-dd'T'HH:mm:ss'Z'"
        // A fresh SimpleDateFormat is made on each call because it is not thread-safe, and the UTC
        // zone makes the literal 'Z' correct.
        return SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }
}
