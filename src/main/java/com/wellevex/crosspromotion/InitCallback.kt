/*
 * Handles the result of the init request that CrossPromotionManager.initSdk posts, writing it into
 * the manager's shared state. Both paths clear CrossPromotionManager.initializing, log a BI event,
 * and then post the InitListener call through ThreadHelper.postGameMainThread. Only success stores
 * an InitResultData in initResult, which the manager's load and show checks require.
 */
package com.wellevex.crosspromotion

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.crosspromotion.bean.InitResultData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.listener.InitListener
import com.wellevex.crosspromotion.network.NetworkCallback
import org.json.JSONObject

internal class InitCallback(val listener: InitListener) :
    NetworkCallback {

    override fun onSuccess(result: JSONObject?) {
        CrossPromotionManager.initializing = false
        val data = InitResultData()
        // A missing gameSwitch, or a success with a null body, reads as 0, which keeps ads off.
        val gameSwitch = result?.optInt("gameSwitch", 0) ?: 0
        data.gameSwitch = gameSwitch
        // From here on, the manager's checks pass only when gameSwitch is 1; any other value fails
        // them with code 9.
        CrossPromotionManager.initResult = data
        val params = hashMapOf<String, Any?>("game_switch" to gameSwitch)
        BiReporter.logEvent("ad_init_success", params)
        ThreadHelper.postGameMainThread { notifySuccess(listener, data) }
    }

    override fun onFailure(httpStatusCode: Int, errorMessage: String) {
        // initResult stays null, so later load and show calls now fail with code 2 rather than 3.
        CrossPromotionManager.initializing = false
        val params = hashMapOf<String, Any?>("error_code" to httpStatusCode, "error_msg" to errorMessage)
        BiReporter.logEvent("ad_init_fail", params)
        ThreadHelper.postGameMainThread { notifyFailure(listener, httpStatusCode, errorMessage) }
    }

    companion object {

        private fun notifySuccess(listener: InitListener, data: InitResultData) {
            listener.onSuccess(data)
        }

        private fun notifyFailure(
            listener: InitListener,
            httpStatusCode: Int, errorMessage: String
        ) {
            listener.onFailure(httpStatusCode, errorMessage)
        }
    }
}
