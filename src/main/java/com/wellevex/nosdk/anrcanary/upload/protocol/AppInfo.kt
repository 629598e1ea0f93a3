/*
 * Captures the app's package name, version name and version code when constructed. fastjson writes
 * them under app_identifier, app_version and app_build.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

import android.content.Context
import com.alibaba.fastjson.annotation.JSONField
import com.wellevex.common.utils.DeviceUtils

class AppInfo(context: Context) {
    @JSONField(name = "app_identifier")
    val pkName = context.packageName

    @JSONField(name = "app_version")
    val versionName = DeviceUtils.getVersionName(context)

    @JSONField(name = "app_build")
    val versionCode = DeviceUtils.getVersionCode(context)

}
