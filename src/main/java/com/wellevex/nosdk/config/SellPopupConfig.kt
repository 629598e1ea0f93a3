/*
 * Holds two integer switches that readJson parses from JSON. A null object leaves them unchanged,
 * and a missing key gives 0.
 */
package com.wellevex.nosdk.config

import org.json.JSONObject

class SellPopupConfig {

    var allowSellPopupSwitch: Int = 0
        private set

    var showAllowSellSwitch: Int = 0
        private set

    fun readJson(config: JSONObject?) {
        if (config == null) {
            return
        }
        this.allowSellPopupSwitch = config.optInt("allowSellPopupSwitch", 0)
        this.showAllowSellSwitch = config.optInt("showAllowSellSwitch", 0)
    }
}
