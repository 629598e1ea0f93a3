/*
 * Turns a JSON ad response into H5AdSourceData tagged with the requested space id and passes it to
 * an AdSourceCallback. A null response is reported as failure code 4. Transport failures pass
 * through with their own code.
 */
package com.wellevex.crosspromotion.model

import com.wellevex.crosspromotion.bean.H5AdSourceData
import com.wellevex.crosspromotion.network.JsonResponseCallback

import org.json.JSONObject

class H5AdSourceCallback(
    private val spaceId: Int,
    private val callback: AdSourceCallback
) : JsonResponseCallback {

    override fun onResponse(response: JSONObject?) {
        response?.let {
            val adSourceData = H5AdSourceData()
            adSourceData.readFromJsonData(response)
            adSourceData.setSpaceId(spaceId)
            callback.onAdSourceLoaded(adSourceData)
        }?: run {
            callback.onAdSourceFailed(spaceId, 4,"Not ad source.")
        }
    }

    override fun onFailure(errorCode: Int, msg: String) {
        callback.onAdSourceFailed(spaceId, errorCode, msg)
    }
}
