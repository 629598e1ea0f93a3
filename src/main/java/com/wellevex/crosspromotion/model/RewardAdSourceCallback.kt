/*
 * Handles reward ads: a non-null JSON response becomes RewardAdSourceData for RewardAdLoader,
 * which casts it back to that type. A null response gives error code 4, which makes the loader
 * drop its stored data. Failures always use space id 0.
 */
package com.wellevex.crosspromotion.model

import com.wellevex.crosspromotion.ad.reward.impl.RewardAdLoader
import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bean.RewardAdSourceData
import com.wellevex.crosspromotion.network.NetworkCallback

import org.json.JSONObject

class RewardAdSourceCallback(private val rewardLoader: RewardAdLoader) : NetworkCallback {

    override fun onSuccess(response: JSONObject?) {
        response?.let {
            val adSourceData: BaseAdSourceData = RewardAdSourceData()
            adSourceData.readFromJsonData(response)
            rewardLoader.onSuccess(adSourceData)
        }?: let {
            rewardLoader.onError(0, 4,"Not ad source.")
        }
    }

    override fun onFailure(errorCode: Int, msg: String) {
        rewardLoader.onError(0, errorCode, msg)
    }

}
