package com.wellevex.nosdk.callback

/**
 * Receives the file path where the Android screenshot was saved.
 */
interface OnScreenCaptureListener {
    /**
     *  Android版本截屏后结果保存路径的回调
     * @param filePath 截图文件保存路径
     */
    fun callback(filePath: String)
}
