/*
 * Wraps a continuation so that only the first resume call reaches it, while later calls are logged
 * and ignored. An exception thrown by the resume is caught and printed rather than passed to the
 * caller.
 */
package com.wellevex.nosdk.utils

import com.wellevex.common.utils.LogUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SafeResumer<T>(private val continuation: Continuation<T>) {
    private var resumed = false

    fun resume(data: T) {
        if (resumed) {
            LogUtils.d("SafeContinuation had resume, pass resume.")
            return
        }
        // The flag is set before resuming, so the call counts as used even if the resume throws.
        resumed = true
        try {
            continuation.resume(data)
        } catch (exception: Exception){
            exception.printStackTrace()
        }

    }
}
