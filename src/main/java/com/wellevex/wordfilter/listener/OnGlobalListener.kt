/*
 * Callback for completed initialization and for data changes, each delivering string data.
 */
package com.wellevex.wordfilter.listener

/**
 * 获取当前敏感词库回调
 */
interface OnGlobalListener {
    fun onDataChanged(dataType: Int, optionType: Int,data: String)

    /**
     * 初始化数据监听
     */
    fun onInitCompleted(data: String)
}
