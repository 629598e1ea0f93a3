package com.wellevex.nosdk.callback

/**
 * 统一定义SDK各个接口回调
 */
interface OnSdkCallback<T> {
    /**
     * 接口成功的回调方法
     * @param data 回调数据
     */
    fun onSuccess(data: T)

    /**
     * 接口失败的回调方法
     * @param code 错误码
     * @param msg 错误提示
     */
    fun onFailed(code: Int, msg: String?)
}
