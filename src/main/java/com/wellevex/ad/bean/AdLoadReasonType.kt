package com.wellevex.ad.bean

//广告加载原因
enum class AdLoadReasonType {
    LOAD_WITH_GAME_CALL,//游戏主动加载广告
    AUTO_LOAD_WITH_CLOSE,//自动加载广告 页面关闭
    AUTO_LOAD_WITH_AD_EXPIRED,//自动加载广告 广告过期
    AUTO_LOAD_WITH_MULTI_AD,//自动加载广告 广告可多加载
    /**
     * Only these two values are retries after a failure.
     */
    RETRY_WITH_LOAD_FAILED,//加载失败重试
    RETRY_WITH_SHOW_FAILED,//展示失败重试
    AD_PRELOADING//广告预加载
}
