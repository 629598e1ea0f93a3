/*
 * Buffers tracking log records on disk as JSON objects each followed by ",\n", in one directory
 * per tag under the base path, and moves files through states by renaming their suffix. writeLog
 * appends to a ".w" write file; the file becomes a timestamped ".log" file when the next record
 * would push it past 1 MiB or when changeWritingFileToReadState is called. readUploadLog renames
 * ".log" files to ".upload" and passes their paths to the callback; the caller then deletes a
 * file, returns it to ".log", or reads it as a JSON array through getFileContent. On construction,
 * leftover ".upload" files go back to ".log", and any file over 1 MiB is split on a worker thread
 * into ".log" pieces of about 0.9 MB. writeLog, readUploadLog and changeWritingFileToReadState are
 * synchronized on the instance, so renaming the write file cannot interleave with an append.
 */
package com.wellevex.bi.core.manager.impl

import com.alibaba.fastjson.JSON
import com.wellevex.bi.core.manager.BIFileManager
import com.wellevex.bi.core.utils.LogUtils
import com.wellevex.common.utils.FileUtils
import com.wellevex.common.utils.ThreadHelper
import java.io.File
import java.io.FileInputStream

/**
 * @Desc BI埋点数据本地文件缓存的管理
 **/
class BIFileManagerImpl(private val mBIDirPath: String?) : BIFileManager {

    /**
     * MAX_LOG_FILE_SIZE is 1048576 and SPLIT_LOG_FILE_SIZE is 921600 (900 × 1024); both are
     * compared against byte counts from File.length() and against string lengths in chars.
     */
    companion object {
        /** 写入日志内容的文件前缀 */
        private const val PREFIX_WRITE_LOG_FILE_NAME: String = "bi_write_log"
        /** 写入日志内容的文件后缀 */
        private const val SUFFIX_WRITE_LOG_FILE_NAME: String = ".w"
        /** 待上传日志内容的文件后缀 */
        private const val SUFFIX_READ_LOG_FILE_NAME: String = ".log"
        /** 上传日志内容的文件后缀 */
        private const val SUFFIX_UPLOAD_LOG_FILE_NAME: String = ".upload"
        /** 缓存日志内容的最大文件大小: 1M */
        private const val MAX_LOG_FILE_SIZE: Int = 1024 * 1024
        /** 切割日志内容的文件大小: 0.9M */
        private const val SPLIT_LOG_FILE_SIZE: Int = 921600
        /** 临时日志文件的后缀 */
        private const val SUFFIX_TEMP_FILE_NAME: String = ".temp"
    }

    init {
        // Recovery runs once, at construction; a null or blank path skips it entirely.
        initDir(mBIDirPath)
    }

    private fun initDir(biDirPath: String?) {
        if (biDirPath.isNullOrBlank()) {
            return
        }
        val file: File = File(biDirPath)
        if (!file.exists()) {
            LogUtils.d("BIParentDir not exist.")
            return
        }
        // listFiles returns null when the path is not a directory or cannot be read; that case and
        // an empty directory both end recovery here.
        val tagDirs: Array<File?>? = file.listFiles()
        if (tagDirs.isNullOrEmpty()) {
            LogUtils.d("The tagDirs is empty.")
            return
        }

        // 恢复"上传失败"的日志文件
        restoreUploadFailFile(tagDirs)

        // 1M大小的日志文件, 重新按0.9M分割日志文件
        handleBigLogFile(tagDirs)
    }

    /** 恢复"上传失败"的日志文件 */
    private fun restoreUploadFailFile(tagDirs: Array<File?>) {
        tagDirs.forEach { tagDir ->
            if (tagDir?.isDirectory == true) {
                LogUtils.d("The tag dir: ${tagDir.path}")
                val uploadFiles: Array<File>? = tagDir.listFiles { dir, name ->
                    name.endsWith(SUFFIX_UPLOAD_LOG_FILE_NAME)
                }
                if (!uploadFiles.isNullOrEmpty()) {
                    LogUtils.d("The tag '${tagDir.name}' exist upload failed file. Count is ${uploadFiles.size}")
                    uploadFiles.forEach { uploadFailedFile ->
                        val path: String = uploadFailedFile.path
                        // replace rewrites every occurrence of ".upload" in the full path, e.g.
                        // "base/tag/123.upload" becomes "base/tag/123.log".
                        val readFilePath: String =
                            path.replace(SUFFIX_UPLOAD_LOG_FILE_NAME, SUFFIX_READ_LOG_FILE_NAME)
                        val readFile: File = File(readFilePath)
                        // The rename result is only logged; a file that fails to rename stays
                        // ".upload" until the next construction.
                        val success: Boolean = uploadFailedFile.renameTo(readFile)
                        LogUtils.d("success[$success], Restore upload failed file: $uploadFailedFile => $readFile")
                    }
                }
            }
        }
    }

    /**
     * 处理大文件的日志
     */
    private fun handleBigLogFile(tagDirs: Array<File?>) {
        tagDirs.forEach { tagDir ->
            if (tagDir?.isDirectory == true) {
                // Every file in the tag directory is checked regardless of suffix, so an oversized
                // ".w" write file is split as well.
                val logFiles: Array<File?>? = tagDir.listFiles()
                if (!logFiles.isNullOrEmpty()) {
                    val tag: String = tagDir.name
                    logFiles.forEach { logFile ->
                        logFile?.let {
                            val size = logFile.length()

                            // 日志文件大小超过了1M, 按0.9M分割日志内容
                            if (size > MAX_LOG_FILE_SIZE) {
                                // TODO: 考虑 [文件用完即删] 这种很粗暴的做法
                                val logFilePath = tagDir.path + File.separator +
                                        System.currentTimeMillis() + "_" + logFile.name + SUFFIX_TEMP_FILE_NAME
                                // The name is timestamp + "_" + the original name + ".temp", e.g.
                                // "1234_bi_write_log.w.temp". The name no longer ends in ".log",
                                // so readUploadLog ignores the file while it is split, and a
                                // renamed write file frees its name for new appends.
                                val tempFile = File(logFilePath)
                                LogUtils.d(
                                    "LogFile: $logFile, size = $size, " +
                                            "size exceeds $MAX_LOG_FILE_SIZE, split the file. Rename => $tempFile"
                                )
                                logFile.renameTo(tempFile)
                                // 在work thread处理日志文件
                                ThreadHelper.postWorkThread {
                                    val startTime = System.currentTimeMillis()
                                    // tag and tempFile are captured by the task; the pieces land
                                    // in the same tag directory, and the temp file is deleted once
                                    // splitting returns.
                                    splitBigLogFile(tag, tempFile)
                                    LogUtils.d("Split big log file, use time = ${System.currentTimeMillis() - startTime}")
                                    tempFile.delete()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 注意:
     * 1. 这里需要处理的是一行一行的日志, 确保日志的完整性;
     * 2. 根据 "}" 的后一个位置来作为分割的index, 因为 {} 代表的是同等对象;
     * 3. JSON string 如: {...},
     */
    private fun splitBigLogFile(tag: String, logFile: File) {
        val inputStream = FileInputStream(logFile)
        LogUtils.d("FileLength = ${inputStream.available()}")

        // 1M大小的byte array buffer, 循环读
        val byteArray = ByteArray(MAX_LOG_FILE_SIZE)
        // 用于存储分割的0.9M大小的字符串, 循环写
        val strBuilder = StringBuilder()

        var readTimes = 0
        // available() serves as the file size, giving the number of 1 MiB reads, e.g. a 2.5 MiB
        // file needs 3; the final flush below fires only on that read.
        val expectReadTimes = Math.ceil(inputStream.available() / (MAX_LOG_FILE_SIZE * 1.0)).toInt()
        LogUtils.e("需要读取的次数：$expectReadTimes")

        // 左边界index
        var leftIndex = 0
        // 右边界index
        var rightIndex = 0
        // 计算后, 真实已读取的字符串(日志)长度
        var handleLogFileSize = 0
        // ctlCount is the brace depth and carries across chunks; a record is complete when a '}'
        // brings it back to 0.
        var ctlCount = 0

        // 读取文件内容
        var readLength = inputStream.read(byteArray)
        while (readLength != -1) {
            readTimes++
            LogUtils.d("length = $readLength 读取的字符串：${String(byteArray, 0, readLength)}")

            // 判断文件最后一行是否是空字符串
            if (leftIndex > 2) {
                leftIndex = 0
            }
            rightIndex = 0
            // 从未完整的日志内容的末尾开始,继续读取
            for (i in 0 until readLength) {
                if (byteArray[i] == '{'.code.toByte()) {
                    ctlCount++
                }
                if (byteArray[i] == '}'.code.toByte()) {
                    ctlCount--
                    if (ctlCount == 0) {
                        rightIndex = i

                        // [rightIndex+2]: 由于需要把","加上
                        if ((strBuilder.length + rightIndex - leftIndex) > SPLIT_LOG_FILE_SIZE) {
                            LogUtils.d(
                                "strBuilder.length + i > splitLogFileSize, find } index = $rightIndex, " +
                                        "write log file"
                            )
                            LogUtils.d("Append the byteArray($leftIndex,$rightIndex) to the strBuilder")
                            // 找到"}"的位置(}+,), byteArray append到strBuilder中
                            if (rightIndex == (readLength - 1)) {
                                // The record ends on the chunk's last byte, so its comma falls in
                                // the next chunk; the comma is appended here and skipped next time
                                // by leftIndex = 1.
                                strBuilder.append(String(byteArray, leftIndex, rightIndex - leftIndex + 1))
                                // 确保在结束符的","
                                strBuilder.append(",")
                                // 保存[left index]的信息,为了给下次读取重置[left index]用
                                leftIndex = 1
                            } else {
                                // 确保在结束符的","
                                strBuilder.append(String(byteArray, leftIndex, rightIndex - leftIndex + 2))
                                // 保存[left index]的信息,为了给下次读取重置[left index]用
                                leftIndex = rightIndex + 2
                            }

                            // 写日志到MAX_LOG_FILE文件
                            val logFile = File.createTempFile("split", SUFFIX_READ_LOG_FILE_NAME, File(getLogPath(tag, "")))
                            // The trailing "\n" after the final comma gives the ",\n" ending that
                            // getFileContent strips.
                            logFile.writeText("" + strBuilder.toString() + "\n")

                            LogUtils.e("Write the log to the logFile: $logFile")

                            // log实际已处理的长度
                            handleLogFileSize += strBuilder.length
                            // 重置strBuilder
                            strBuilder.clear()
                        }
                    }
                }
            }
            LogUtils.e("LeftIndex = $leftIndex, LastFindIndex = $rightIndex")

            // 再判断情况去处理strBuilder
            if (leftIndex == 0) {
                LogUtils.e("The left index is 0, save the whole byteArray to strBuilder")
                // 没有找到更小的次数, 或者是在offset为空情况下读次数
                strBuilder.append(String(byteArray, 0, readLength))
            } else {
                // 缓存未完整的数据
                if (rightIndex != (readLength - 1) && leftIndex != readLength) {
                    val length = readLength - leftIndex
                    LogUtils.e("readLength = $readLength, length = $length")
                    strBuilder.append(String(byteArray, leftIndex, length))
                    LogUtils.e("Temp: $strBuilder")
                }
            }

            // 预期读取的次数等于真实读取的次数, 并且merge的str的不为空
            if (readTimes == expectReadTimes && strBuilder.isNotEmpty()) {
                LogUtils.e("This is the last read byte buffer, save the log!")
                // 写日志到MAX_LOG_FILE文件
                val logFile = File.createTempFile("split", SUFFIX_READ_LOG_FILE_NAME, File(getLogPath(tag, "")))
                logFile.writeText("" + strBuilder.toString() + "\n")
                LogUtils.e("Write the log to the logFile: $logFile")

                // log实际已处理的长度
                handleLogFileSize += strBuilder.length
                // 重置strBuilder
                strBuilder.clear()
            }

            readLength = inputStream.read(byteArray)
        }
        // handleLogFileSize counts the chars written to pieces and is only logged next to the
        // source size.
        LogUtils.e("HandleLogFileSize = $handleLogFileSize, sourceFileSize = ${logFile.length()}")
        inputStream.close()
    }

    private fun getWriteLogFileName(): String {
        return "$PREFIX_WRITE_LOG_FILE_NAME$SUFFIX_WRITE_LOG_FILE_NAME"
    }

    private fun getLogPath(tag: String, fileName: String): String {
        // With an empty fileName, the result is the tag directory followed by a trailing
        // separator.
        return mBIDirPath + File.separator + tag + File.separator + fileName
    }

    /**
     * writeLog needs this to have run for the tag, because appendText does not create missing
     * parent directories.
     */
    override fun createTagDir(tag: String) {
        val file = File(getLogPath(tag, ""))
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * 写日志文件
     */
    @Synchronized
    override fun writeLog(tag: String, jsonLog: String) {
        val logPath = getLogPath(tag, getWriteLogFileName())

        // 检查文件长度,超过了1M, 文件重命名
        val file = File(logPath)
        // Each record is stored as the JSON text plus ",\n", the format that getFileContent and
        // handleUploadErrorLogFile parse.
        val log = "$jsonLog" + ",\n"
        // For example, a 1048500-byte file and a 100-char record give 1048600 > 1048576, so the
        // file rotates to "<millis>.log" first.
        if (file.length() + log.length > MAX_LOG_FILE_SIZE) {
            // 文件重命名(存储格式: 存储路径:{logDir}/{tag}/{timestamp})
            val newLogFile = File(getLogPath(tag, "${System.currentTimeMillis()}.log"))
            LogUtils.d("rename [$file] => [$newLogFile]")
            file.renameTo(newLogFile)
        }
        // After a rename, file still names the write path, so appendText starts a fresh write
        // file.
        file.appendText(log)
    }

    /**
     * 按tag读取log信息
     */
    @Synchronized
    override fun readUploadLog(tag: String, callback: BIFileManager.OnReadLogCallback?) {
        val readDirPath = getLogPath(tag, "")
        val readDir: File = File(readDirPath)
        // Only ".log" files are taken; ".w", ".temp" and ".upload" files are left alone.
        val files: Array<File>? = readDir.listFiles { dir, s ->
            s.endsWith(SUFFIX_READ_LOG_FILE_NAME)
        }
        if (files.isNullOrEmpty()) {
            return
        }
        val readLogFilePathList = mutableListOf<String>()
        files.forEach { file ->
            // 修改.log后缀为.upload;
            val path = file.path
            val uploadFilePath: String =
                path.replace(SUFFIX_READ_LOG_FILE_NAME, SUFFIX_UPLOAD_LOG_FILE_NAME)
            val uploadFile = File(uploadFilePath)
            LogUtils.d("tag=$tag, Rename[$file]=>[$uploadFile]")
            // Renaming before the callbacks run keeps a later call from handing out the same file;
            // the path is recorded whether or not the rename succeeds.
            file.renameTo(uploadFile)
            readLogFilePathList.add(uploadFile.path)
        }
        readLogFilePathList.forEach {
            // Callbacks run only after all renames, while the instance lock is still held.
            callback?.onReadLogResult(tag, null, it)
        }
    }

    /**
     * 转换为json内容
     */
    fun getFileContent(filePath: String): String? {
        val uploadLogFile = File(filePath)
        LogUtils.d("uploadLog: $uploadLogFile")

        val builder = StringBuilder("[")
        val logContent: String = uploadLogFile.readText()
        // Dropping the last two chars removes the final ",\n", e.g. "{a},\n{b},\n" becomes
        // "[{a},\n{b}]".
        builder.append(logContent.substring(0, logContent.length - 2))
        builder.append("]")
        var convertModel: String? = null
        try {
            // Parsing and reserializing checks the whole array; any parse error leaves
            // convertModel null.
            convertModel = JSON.parseArray(builder.toString()).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (convertModel == null) {
            LogUtils.d("The upload log is illegal. Handle the error log file => [$uploadLogFile]")
            // A malformed file is repaired in place and returned to ".log", or deleted, and the
            // caller gets null.
            handleUploadErrorLogFile(uploadLogFile.path)
            return null
        }
        LogUtils.d("UploadLog: $convertModel")
        return convertModel
    }

    /**
     * 删除文件
     */
    override fun deleteLogFile(logFilePath: String) {
        FileUtils.deleteFile(logFilePath)
    }

    /**
     * 把正在写入日志的文件转换为可读状态
     */
    @Synchronized
    override fun changeWritingFileToReadState(tag: String): Boolean {
        val writeLogPath = getLogPath(tag, getWriteLogFileName())
        val writeLogFile = File(writeLogPath)
        if (!writeLogFile.exists()) {
            return false
        }
        // The timestamped ".log" name matches writeLog's rotation scheme.
        val readLogPath = getLogPath(tag, "${System.currentTimeMillis()}$SUFFIX_READ_LOG_FILE_NAME")
        val readLogFile = File(readLogPath)
        return writeLogFile.renameTo(readLogFile)
    }

    /**
     * 把待上传状态(.upload)的文件转换为可读状态(.log)
     */
    override fun changeUploadFileToReadState(logFilePath: String) {
        // This maps a path handed out by readUploadLog back to its ".log" name.
        val logPath = logFilePath.replace(SUFFIX_UPLOAD_LOG_FILE_NAME, SUFFIX_READ_LOG_FILE_NAME)
        val file = File(logFilePath)
        file.renameTo(File(logPath))
    }

    /**
     * 处理待上传的日志文件
     */
    override fun handleUploadErrorLogFile(logFilePath: String) {
        LogUtils.d("handleErrorLogFile: $logFilePath")
        val errorLogFile = File(logFilePath)
        val errorLog = errorLogFile.readText()
        LogUtils.d("ErrorLog: $errorLog")
        val contentArray = errorLogFile.readLines()
        val strBuilder = StringBuilder()
        contentArray.forEach {
            // 去除','
            val jsonObject = try {
                // The trailing comma is dropped before parsing, e.g. "{\"a\":1}," becomes
                // "{\"a\":1}". Lines that throw, including empty ones, are discarded.
                JSON.parseObject(it.substring(0, (it.length - 1)))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            jsonObject?.let { json ->
                strBuilder.append("" + json.toString())
                strBuilder.append(",\n")
            }
        }
        LogUtils.d("After handle log: $strBuilder")
        // With no valid record left, the file is deleted; otherwise the valid records are
        // rewritten in the ",\n" format and the file returns to ".log" to be read again.
        if (strBuilder.isBlank()) {
            LogUtils.d("The log file no container legal log, remove file.")
            deleteLogFile(logFilePath)
        } else {
            LogUtils.d("Refresh the log file: $logFilePath")
            errorLogFile.writeText("" + strBuilder.toString())
            changeUploadFileToReadState(logFilePath)
        }
    }
}
