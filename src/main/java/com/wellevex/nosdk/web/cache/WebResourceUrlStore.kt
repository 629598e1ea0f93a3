package com.wellevex.nosdk.web.cache

import android.content.Context
import com.wellevex.common.utils.SpUtils

/**
 * Remembers, per page (the MD5 of its URL without query and fragment), the config URL its cached
 * resources were loaded from.
 */
object WebResourceUrlStore {

    private const val KEY_PREFIX = "omni_web_config_url_"

    @JvmStatic
    fun saveWebUrl(context: Context, md5WebUrl: String, configUrl: String) {
        SpUtils.putString(context, KEY_PREFIX + md5WebUrl, configUrl)
    }

    @JvmStatic
    fun getSavedUrl(context: Context, md5WebUrl: String): String? {
        return SpUtils.getString(context, KEY_PREFIX + md5WebUrl)
    }
}
