/*
 * Holds the endpoint and key used for ANR uploads, both read from the app's manifest meta-data.
 * readFromManifest builds an instance, and isValid reports whether both values are non-blank.
 */
package com.wellevex.nosdk.anrcanary.upload.config

import android.content.Context
import android.content.pm.PackageManager
import com.wellevex.common.env.EnvApiManager

class UploadConfig {

    var url = ""
    var key = ""

    fun isValid(): Boolean {
        return !url.isBlank() && !key.isBlank()
    }

    companion object {

        @JvmStatic
        fun readFromManifest(context: Context): UploadConfig {
            // metaData is null when the app declares no meta-data, and the safe calls then treat
            // both entries as missing.
            val bundle = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA).metaData
            val uploadUrl = bundle?.getString("AnrUploadUrl")
            val uploadKey = bundle?.getString("AnrUploadKey")
            return UploadConfig().apply {
                url = EnvApiManager.pointAtBackend(uploadUrl ?: "")
                // A missing key becomes an empty string, so isValid returns false instead of a
                // null reaching callers.
                key = uploadKey ?: ""
            }
        }

    }

}
