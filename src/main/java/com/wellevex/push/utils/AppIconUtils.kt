/*
 * Returns the icon resource id recorded in the application info of the calling context's own
 * package.
 */
package com.wellevex.push.utils

import android.content.Context

/** 获取App图标的工具类 */
object AppIconUtils {
    // 获取App图标资源Id
    fun getAppIconResId(context: Context): Int {
        val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
        return applicationInfo.icon
    }
}
