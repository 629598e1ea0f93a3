/*
 * A duration unit holding its length in milliseconds; DAY is 86,400,000.
 */
package com.wellevex.imageloader.options

enum class TimeUnit(val millsValue: Long) {
    DAY(24 * 60 * 60 * 1000L)
}
