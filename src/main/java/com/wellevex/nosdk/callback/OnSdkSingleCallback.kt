package com.wellevex.nosdk.callback

/**
 * 统一定义SDK各个需要初始化接口回调
 */
interface OnSdkSingleCallback<T> {
    /**
     * 接口成功的回调方法
     * @param data 回调数据
     */
    fun onCallback(data: T)
}
