/*
 * Keeps three string values read from the manifest meta-data. Their setters are private, so only
 * readMetaData assigns them.
 */
package com.wellevex.nosdk.config

import android.os.Bundle

class ManifestConfig {

    var googleWebClientId: String = ""
        private set

    var omniSdkDeepLinkScheme: String = ""
        private set

    var appsFlyerDevKey = ""
        private set

    override fun toString(): String {
        return "ManifestConfig(googleWebClientID='$googleWebClientId', " +
                "omniSdkDeepLinkScheme='$omniSdkDeepLinkScheme', " +
                "appsFlyerDevKey='$appsFlyerDevKey')"
    }

    /**
     * A null bundle or a missing key gives an empty string, so each call overwrites all three
     * fields.
     */
    fun readMetaData(metaData: Bundle?) {
        this.googleWebClientId = metaData?.getString("com.wellevex.nosdk.google.WEB_CLIENT_ID") ?: ""
        this.omniSdkDeepLinkScheme = metaData?.getString("com.wellevex.nosdk.DEEP_LINK_SCHEME") ?: ""
        this.appsFlyerDevKey = metaData?.getString("com.wellevex.nosdk.APPS_FLYER_DEV_KEY") ?: ""
    }
}
