/*
 * Uploads the Logan files whose names contain any of the requested date strings and combines their
 * progress into one listener. It first sums the sizes from Logan.getAllFilesInfo for matching
 * files. If nothing matches, it fails with -1; otherwise it calls Logan.s with a LoganSendTask.
 * The task's anonymous callback shares the local counters (count, fileCount, totalSize,
 * currentSize) across all file events. Success is reported once the number of succeeded files
 * equals fileCount. Every file failure is reported as -2. Names containing ".copy" get special
 * size and cleanup handling.
 */
package com.wellevex.nosdk.logan

import com.dianping.logan.Logan
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.callback.OnUploadLogListener
import com.wellevex.nosdk.logan.LoganSendTask.LoganSendCallback
import java.io.File

/**
 * 按日期上传Logan日志文件，并汇总进度
 */
internal class LoganUploader {
    fun uploadLogFiles(dates: Array<out String?>, onUploadLogListener: OnUploadLogListener) {
        // Holds the number of files that finished successfully; compared against fileCount in
        // onFileSucceeded.
        val count = intArrayOf(0)
        var fileCount = 0
        var totalSize: Long = 0
        var currentSize: Long = 0
        val fileInfos: Map<String, Long>? = Logan.getAllFilesInfo()
        if (fileInfos != null) {
            for ((key, value) in fileInfos) {
                for (date in dates) {
                    if (date != null && key.contains(date)) {
                        totalSize += value
                        // The break makes each file count once even when several dates match its
                        // name.
                        fileCount++
                        break
                    }
                }
            }
        }
        // Also reached when getAllFilesInfo returns null or no file name contains any date.
        if (totalSize == 0L) {
            onUploadLogListener.onUploadFailed(-1, "Log is empty.")
            return
        }
        LogUtils.d("Upload Logan log file, total file size = $totalSize")
        Logan.s(dates, LoganSendTask(object : LoganSendCallback {
            override fun onProgress(currentUploadingSize: Long, totalUploadedSize: Long) {
                // Adds up chunk sizes: chunks of 100 and then 200 against a total of 1000 report
                // 100/1000, then 300/1000.
                currentSize += currentUploadingSize
                onUploadLogListener.onUpdateProgress(currentSize, totalSize)
            }

            override fun updateTotalSize(file: File) {
                val fileName = file.name
                var newTotalSize: Long = 0
                // Swaps the source file's size for the copy's size: total 500 with source "x" at
                // 200 and "x.copy" at 150 gives 500 - 200 + 150 = 450; a source missing from the
                // map subtracts 0.
                if (fileName.contains(".copy")) {
                    val replaceName = fileName.replace(".copy", "")
                    newTotalSize = fileInfos?.get(replaceName) ?: 0L
                    newTotalSize = totalSize - newTotalSize + file.length()
                    totalSize = newTotalSize
                    LogUtils.d("Change total size  = $newTotalSize")
                }
            }

            override fun onFileSucceeded(file: File) {
                val fileName = file.name
                if (fileName.contains(".copy")) {
                    LogUtils.d("Delete .copy file and source file.")
                    val path = file.absolutePath
                    val sourcePath = path.replace(".copy", "")
                    val sourceFile = File(sourcePath)
                    // The source file is deleted only when it still exists and has the same length
                    // as the uploaded copy.
                    if (sourceFile.exists() && sourceFile.length() == file.length()) {
                        LogUtils.d(
                            "Source file[" + sourceFile.name
                                    + "] length is equals file["
                                    + file.name + "]'s length. Delete source file."
                        )
                        sourceFile.delete()
                    }
                }
                LogUtils.d("Upload log file success: ${file.absolutePath}")
                file.delete()
                count[0]++
                if (count[0] == fileCount) {
                    onUploadLogListener.onUploadSuccess()
                }
                LogUtils.d("currentSize = $currentSize, totalSize = $totalSize")
            }

            override fun onFileFailed(file: File?, code: Int, msg: String) {
                if (file != null) {
                    val fileName = file.name
                    // Only ".copy" files are deleted on failure; other files stay on disk.
                    if (fileName.contains(".copy")) {
                        LogUtils.d("Upload file fail, delete file: ${file.absolutePath}")
                        file.delete()
                    }
                }
                // Always reports code -2 and passes on only the message, dropping the code from
                // the send task.
                onUploadLogListener.onUploadFailed(-2, msg)
            }
        }))
    }
}
