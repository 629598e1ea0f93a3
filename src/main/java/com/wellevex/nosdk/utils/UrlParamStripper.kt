/*
 * Cuts a URL down to the part before its query and its fragment, so "a?b#c" and "a#b?c" both
 * become "a", and null stays null.
 */
package com.wellevex.nosdk.utils

import com.wellevex.common.utils.LogUtils

/**
 * 截取掉url上的参数和#号后部分, 返回实际的落地页
 */
class UrlParamStripper {
    companion object {
        fun stripUrlQueryAndFragment(originalUrl: String?): String? {
            if (originalUrl == null) {
                return null
            }

            var optimizedUrl = originalUrl

            // 除去?号后部分
            if (optimizedUrl.contains("?")) {
                // The query is cut first, and any "#" left before it is then removed by the
                // fragment step.
                optimizedUrl = optimizedUrl.substring(0, optimizedUrl.indexOf("?"))
                LogUtils.d("remove url param, [$optimizedUrl] => [$originalUrl]")
            }

            // 除去#号后部分
            if (optimizedUrl.contains("#")) {
                optimizedUrl = optimizedUrl.substring(0, optimizedUrl.indexOf("#"))
                LogUtils.d("remove url path [$optimizedUrl] => [$originalUrl]")
            }

            return optimizedUrl
        }
    }
}
