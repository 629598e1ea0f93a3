package com.wellevex.ad.net

/**
 * Key
 */
class RequestKey {
    /**
     * The values are the field names sent to the server. Renaming a constant is local, but
     * changing a value changes what the server receives.
     */
    companion object {
        // Http请求 header
        const val KEY_SDK_SIGN = "Nosdk-Sign" // sdk加密校验key
        const val KEY_SDK_CONTENT_TYPE = "Content-Type" // content type

        // 通用参数
        const val GAME_ID = "gameID" // 游戏id
        const val ACCOUNT_ID = "aid" // 厂商id(如: meta)
        const val PACKAGE_NAME = "pk" // 包名
        const val DEVICE_ID = "udid" // 设备码
        const val SWITCH_MULTIPLE_REWARD_ADS = "multipleRewardAdsSwitch" // 多个激励平台ID解锁开关
        const val MEDIATION = "mediation"
        const val ORIENTATION = "orientation" // 屏幕方向
        const val TIME = "time" // 请求时间戳
        const val SDK_VERSION = "sv" // sdk版本号

        // 设备信息
        const val PLATFORM = "platform" // 系统平台(ios,android...)
        const val SYSTEM_VERSION = "sysVer" // 设备系统版本
        const val KEY_COUNTRY = "country" // 国家代码
        const val LANGUAGE = "lang" // 系统语言
        const val DEVICE_BRAND = "dbrand" // 设备品牌
        const val DEVICE_MODEL = "dmodel" // 设备模型

        const val KEY_SCREEN_WIDTH = "dwidth" // 屏幕宽度
        const val KEY_SCREEN_HEIGHT = "dheight" // 屏幕高度
        const val KEY_SCREEN_PPI = "dppi" // 屏幕ppi
        const val KEY_CPU_MODEL = "cpuModel" // CPU型号
        const val KEY_CPU_CORES = "cpuCoreNum" // CPU核数
        const val KEY_MEMORY_TOTAL = "memTotal" // 总内存
        const val KEY_MEMORY_FREE = "memRemain" // 剩余内存

        /**
         * Snake case, unlike the other keys; keep it exactly as sent.
         */
        const val ANR_RECORD_TIME_LIST = "anr_record_time_list" // 当前上报ANR时间

        const val AD_VALUE = "adValue" // 广告展示返回的收益
    }
}
