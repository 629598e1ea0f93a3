/*
 * Builds the endpoint URLs from baseUrl each time they are read. A "backend.url" system property
 * takes precedence over the stored value, including one set through the setter.
 */
package com.wellevex.crosspromotion.constant

class ApiUrl {
    companion object {
        @JvmStatic
        var baseUrl: String = "https://ads-sdk.example"
            get() {
                return System.getProperty("backend.url") ?: field
            }
            set(value) {
                field = value
            }
        @JvmStatic
        val initUrl get() = "${baseUrl}/access/ads/init"
        @JvmStatic
        val requestAdUrl get() = "${baseUrl}/access/ads/get"
        @JvmStatic
        val uploadAdActionUrl get() = "${baseUrl}/access/ads/set"
    }
}
