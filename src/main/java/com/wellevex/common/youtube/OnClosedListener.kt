package com.wellevex.common.youtube

/**
 * Plain interface, not a fun interface, so Kotlin callers implement it with an object expression.
 */
interface OnClosedListener {
    fun onClosed()
}
