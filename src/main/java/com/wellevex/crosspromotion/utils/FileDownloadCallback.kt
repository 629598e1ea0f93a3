/*
 * Completes a DownloadCache download. On success it renames the temp file to its final cache name
 * and resumes the waiting coroutine with that path. On failure it logs the url and message and
 * resumes with null, which getCachedFile turns into a null File.
 */
package com.wellevex.crosspromotion.utils

import com.wellevex.network.DownloadUtils
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FileDownloadCallback(
    private val url: String,
    private val continuation: Continuation<String?>,
    private val fileName: String,
    private val targetFile: File
) : DownloadUtils.DownloadListener {
    override fun onProgress(current: Int, total: Int) {
    }

    override fun onSuccess() {
        val downloadFile = File(DownloadCache.cacheDir, "${fileName}_temp")
        downloadFile.renameTo(targetFile)
        continuation.resume(targetFile.path)
    }

    override fun onFailed(code: Int, msg: String) {
        val debugEnabled = CpsLog.debugEnabled

        SdkLogger.logDebug("Download file[$url] failed: $msg")
        continuation.resume(null)
    }
}
