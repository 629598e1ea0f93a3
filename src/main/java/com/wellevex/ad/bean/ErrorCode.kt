/*
 * Integer ad error codes 1001 to 1004 for not loaded, already loading, not ready, and another ad
 * showing.
 */
package com.wellevex.ad.bean

class ErrorCode {
    companion object {
        /**
         * 广告尚未加载。
         */
        const val AD_NOT_LOADED = 1001

        /**
         * 广告正在加载,不用重复加载
         */
        const val AD_LOADING = 1002

        /**
         * 该广告尚未准备好。
         */
        const val AD_NOT_READY = 1003

        /**
         * 当时有一个广告正在显示。
         */
        const val AD_IS_SHOWING = 1004
    }
}
