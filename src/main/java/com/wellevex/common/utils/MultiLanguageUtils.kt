/*
 * Looks up strings and pixel dimensions through a shared Resources object, and maps a locale to a
 * language tag. Every lookup returns an empty string or 0 instead of throwing. resource must be
 * assigned before lookups can return anything else.
 */
package com.wellevex.common.utils

import android.content.res.Resources

import java.util.Locale

import kotlin.jvm.JvmStatic

object MultiLanguageUtils {
    var resource: Resources? = null
        @JvmStatic set

    @JvmStatic
    var gameLocale: Locale? = null
        get() = field ?: Locale.getDefault()

    @JvmStatic
    val gameLang: String
        get() {
            val locale = gameLocale ?: Locale.getDefault()
            // Chinese is split by country: zh_CN gives "zh", while zh_TW or a bare "zh" with an
            // empty country gives "zh-Hant"; other languages return their plain code, such as
            // "en".
            return if (locale.language == "zh") {
                if (locale.country != "CN") "zh-Hant" else "zh"
            } else locale.language
        }

    @JvmStatic
    fun getString(resId: Int): String {
        var result = ""
        try {
            val source = resource ?: return ""
            val text: String? = source.getString(resId)
            if (text != null) {
                result = text
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    @JvmStatic
    fun getStringByName(name: String, packageName: String): String {
        var result = ""
        try {
            // An unknown name yields id 0, and getString(0) then throws; the exception is caught,
            // so the result stays "".
            val id = resource?.getIdentifier(name, "string", packageName) ?: 0
            val source = resource ?: return ""
            val text: String? = source.getString(id)
            if (text != null) {
                result = text
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    @JvmStatic
    fun getDimensionPixelSize(resId: Int): Int {
        var result = 0
        try {
            result = resource?.getDimensionPixelSize(resId) ?: return 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
