/*
 * Parses a JSON response into InterstitialAdSourceData and hands it to the interstitial loader. A
 * null response is reported as error 4, and other failures keep their own code. The space id is
 * always passed as 0 here, and no space id is set on the parsed data.
 */
package com.wellevex.crosspromotion.model

import com.wellevex.crosspromotion.ad.interstitial.impl.InterstitialAdManager2
import com.wellevex.crosspromotion.bean.InterstitialAdSourceData
import com.wellevex.crosspromotion.network.NetworkCallback

import org.json.JSONObject

class InterstitialAdSourceCallback(
    private val interstitialLoader: InterstitialAdManager2
) : NetworkCallback {

    override fun onSuccess(response: JSONObject?) {
        response?.let {
            let {
                val adSourceData = InterstitialAdSourceData()
                adSourceData.readFromJsonData(response)
                interstitialLoader.onSuccess(adSourceData)
            }
        }?: let {
            interstitialLoader.onError(0, 4,"Not ad source.")
        }
    }

    override fun onFailure(errorCode: Int, msg: String) {
        interstitialLoader.onError(0, errorCode, msg)
    }
}
