package com.wellevex.crosspromotion

import android.app.Application
import com.wellevex.common.utils.UDIDUtils
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.config.SdkConfig

/**
 * Launched in GlobalScope at app start. SdkConfig.udid holds the UDID only after this completes.
 */
internal suspend fun Application.loadUdid() {
    val udid = UDIDUtils.getUDID(this)
    SdkConfig.udid = udid
    BiReporter.commonParams["udid"] = udid
}
