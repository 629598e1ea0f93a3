/*
 * Acts as the send step Logan runs for an upload. It posts each log file it receives through
 * SdkApi.uploadLog and reports per-file progress, success and failure to a LoganSendCallback.
 * updateTotalSize is called for each file before its upload begins. totalFiles and finishedFiles
 * count successes so that SendLogRunnable.finish() runs once the last file succeeds. Each failure
 * calls finish() as well.
 */
package com.wellevex.nosdk.logan

import com.dianping.logan.SendLogRunnable
import com.wellevex.nosdk.net.SdkApi
import org.json.JSONObject
import java.io.File

internal class LoganSendTask(val callback: LoganSendCallback) : SendLogRunnable() {
    private var totalFiles = 0
    private var finishedFiles = 0

    override fun sendLog(logFiles: Array<File>?) {
        // No files at all is reported as a single failure with a null file and code -1.
        if (logFiles == null || logFiles.isEmpty()) {
            callback.onFileFailed(null, -1, "file is null.")
            return
        }
        totalFiles = logFiles.size
        finishedFiles = 0
        for (file: File? in logFiles) {
            // Called before sendFile so the uploader can adjust its total size before progress for
            // this file arrives.
            callback.updateTotalSize(file!!)
            sendFile(file)
        }
    }

    private fun sendFile(file: File) {
        SdkApi.uploadLog(
            file,
            object : SdkApi.UploadProgressCallback {
                override fun onSuccess2(data: JSONObject?) {
                    finishedFiles++
                    if (totalFiles == finishedFiles) {
                        finish()
                    }
                    callback.onFileSucceeded(file)
                }

                override fun onFailure(code: Int, msg: String?) {
                    callback.onFileFailed(file, code, msg ?: "")
                    finish()
                }

                override fun onProgress(
                    currentUploadingSize: Long,
                    currentHadUploadedSize: Long,
                    totalSize: Long
                ) {
                    // Forwards only the size of the current chunk and the total;
                    // currentHadUploadedSize is not passed on.
                    callback.onProgress(currentUploadingSize, totalSize)
                }
            }
        )
    }

    interface LoganSendCallback {
        fun onProgress(currentUploadingSize: Long, totalUploadedSize: Long)
        fun onFileSucceeded(file: File)
        fun onFileFailed(file: File?, code: Int, msg: String)

        // 调用分割后，替换了总大小
        fun updateTotalSize(file: File)
    }
}
