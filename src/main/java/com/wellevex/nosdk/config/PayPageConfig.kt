/*
 * Holds pay-page settings that only parseConfig can change, because every setter is private.
 */
package com.wellevex.nosdk.config

import org.json.JSONObject

class PayPageConfig {

    var isOpen = false
        private set
    var payUrl = ""
        private set
    var navBarColor = ""
        private set
    var titleColor = ""
        private set

    /**
     * A null config keeps the earlier values. A missing key sets isOpen to false and the strings
     * to empty.
     */
    fun parseConfig(config: JSONObject?) {
        if (config == null) {
            return
        }

        isOpen = config.optBoolean("isOpen", false)
        payUrl = config.optString("payUrl")
        navBarColor = config.optString("navBarColor")
        titleColor = config.optString("titleColor")
    }
}
