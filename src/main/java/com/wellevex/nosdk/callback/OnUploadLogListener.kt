package com.wellevex.nosdk.callback

interface OnUploadLogListener {
    /**
     * Error codes defined alongside this listener; each is a distinct negative value.
     */
    companion object {
        const val LOG_FILE_EMPTY = -1
        const val NETWORK_ERROR = -2
        const val INVALID_RECENT_DAYS = -3
        const val NOT_INIT = -4
        const val UPLOADING = -5
    }

    /**
     * 上传日志成功的回调方法
     */
    fun onUploadSuccess()

    /**
     * 上传日志失败的回调方法
     * @param code 错误码
     * @param msg 错误提示
     */
    fun onUploadFailed(code: Int, msg: String?)


    /**
     * 下载文件或者上传文件的回调
     * @param currentLength 已下载或者已上传的文件长度，单位为byte
     * @param totalLength 文件总大小长度，单位为byte
     */
    fun onUpdateProgress(currentLength: Long, totalLength: Long)
}
