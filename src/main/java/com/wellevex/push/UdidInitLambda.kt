/*
 * Prepares push state at startup: it gets the device UDID, restores a saved country into
 * PushConfig, passes the UDID to setPushToken, adds BI common parameters and logs push_launch. It
 * then compares the current notification permission with the last stored state. Only when the two
 * differ does it store the new state and log push_enable or push_disable, so the event fires once
 * per change rather than on every launch.
 */
package com.wellevex.push

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import com.wellevex.common.utils.UDIDUtils
import com.wellevex.push.bi.BiLogger
import com.wellevex.push.config.PushConfig
import com.wellevex.push.data.PushPrefs
import com.wellevex.push.utils.FcmLog

/**
 * 初始化udid
 */
internal suspend fun initUdid(application: Application) {
    //先初始化 udid
    val udid = UDIDUtils.getUDID(application)
    //初始化数据
    val countryCode = PushPrefs.getCountry()
    // A null or blank saved country leaves PushConfig's current country unchanged.
    if (!countryCode.isNullOrBlank()) {
        PushConfig.setCountry(countryCode)
    }
    //记录国家码
    FcmLog.logDebug("Country is ${PushConfig.getCountry2()}")
    PushConfig.setPushToken(udid)

    //添加公共参数
    BiLogger.commonParams.apply {
        BiLogger.addCommonParam(
            "udid",
            udid
        )
        BiLogger.addCommonParam(
            "game_id",
            PushConfig.getBadgeCount()
        )
    }
    BiLogger.logEvent("push_launch")
    val enabled = NotificationManagerCompat.from(application).areNotificationsEnabled()
    if (enabled != PushPrefs.getLastNotificationOpenState()) {
        FcmLog.logDebug("和上次的通知状态不一样，上报bi")
        PushPrefs.setLastNotificationOpenState(enabled)
        if (enabled) {
            BiLogger.logEvent("push_enable")
        } else {
            BiLogger.logEvent("push_disable")
        }
    }
}
