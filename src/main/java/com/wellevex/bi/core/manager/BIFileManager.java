/*
 * Contract for per-tag log files. It covers writing log content, turning a file that is being
 * written into a readable one before upload, reading files back through a callback, and deleting
 * or handling files after upload.
 */
package com.wellevex.bi.core.manager;

/**
 * BIFileManager
 */
public interface BIFileManager {

    void createTagDir(String tag);

    void writeLog(String tag, String logContent);

    void readUploadLog(String tag, OnReadLogCallback callback);

    void handleUploadErrorLogFile(String logFilePath);

    /**
     * 改变待上传文件的格式
     */
    void changeUploadFileToReadState(String logFilePath);

    /**
     * 改变要写入日志文件的状态为可读状态
     * @param tag
     * @return true:说明改变状态成功，能够进行上传或者false:说明改变状态失败，则不进行上传
     */
    boolean changeWritingFileToReadState(String tag);

    /**
     * 删除处理完上传的日志文件
     */
    void deleteLogFile(String logFilePath);

    interface OnReadLogCallback {

        void onReadLogResult(String tag, String logFileName, String logFilePath);

    }

}
