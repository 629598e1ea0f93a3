package com.wellevex.wordfilter.network

import com.wellevex.common.env.EnvApiManager

/**
 * 网络请求 URL
 */
object WFRequestUrl {

    /**
     * 获取新更新的敏感词库
     */
    @JvmStatic
    fun getSensitivesUrl() = "${EnvApiManager.getMtcBaseUrl()}/filter/version/diff"

}
