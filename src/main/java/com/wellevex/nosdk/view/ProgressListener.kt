/*
 * Receives progress updates as a count out of a total, plus a signal to hide progress.
 */
package com.wellevex.nosdk.view

interface ProgressListener {
    fun hideProgress()
    fun onProgress(progress: Long, total: Long)
}
