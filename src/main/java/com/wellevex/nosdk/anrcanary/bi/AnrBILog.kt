/*
 * Sends ANR analytics events under the "anr" tag, which init registers with the upload action
 * "sdk.anr". logSdk adds the SDK and ad SDK versions to each event and logs it synchronously.
 */
package com.wellevex.nosdk.anrcanary.bi

import com.wellevex.common.bi.OmniCommonBIManager
import com.wellevex.nosdk.anrcanary.AnrCanary

/**
 * 统一 BI 打点入口
 */
internal object AnrBILog {

    private const val ANR_TAG = "anr"

    fun init() {
        OmniCommonBIManager.addTagUploadAction(
            ANR_TAG,
            "sdk.anr"
        )
    }

    fun logSdk(
        logType: String, param: Map<String, Any?>? = null,
        forceUpload: Boolean = false
    ) {
        // Copies param so the caller's map is not modified, and the two version keys overwrite
        // same-named caller keys.
        val finalMap = param?.let { HashMap(it) } ?: HashMap()
        finalMap["sdk_version"] = AnrCanary.sdkVersion
        finalMap["ad_sdk_version"] = getAdSdkVersion()
        OmniCommonBIManager.logEventSync(
            ANR_TAG,
            logType,
            @Suppress("UNCHECKED_CAST") (finalMap as Map<String, Any>),
            forceUpload
        )
    }

    /**
     * Any exception, such as a missing class or a non-String value, yields an empty string.
     */
    private fun getAdSdkVersion(): String {
        return try {
            val clazz = Class.forName("com.wellevex.ad.BuildConfig")
            val field = clazz.getDeclaredField("VERSION_NAME")
            field.isAccessible = true
            field[null] as String
        } catch (e: Exception) {
            ""
        }
    }
}
