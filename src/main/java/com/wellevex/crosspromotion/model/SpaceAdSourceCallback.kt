/*
 * Turns a network result into an ad-data result. A non-null JSON body is parsed into an H5 ad
 * source, and a null body or a network failure is reported as an error carrying the requested
 * space id.
 */
package com.wellevex.crosspromotion.model

import com.wellevex.crosspromotion.bean.H5AdSourceData
import com.wellevex.crosspromotion.network.NetworkCallback
import org.json.JSONObject

class SpaceAdSourceCallback(private val spaceId: Int, private val adSourceCallback: AdDataCallback) :
    NetworkCallback {
    override fun onSuccess(json: JSONObject?) {
        if (json != null) {
            val h5AdSource = H5AdSourceData()
            h5AdSource.readFromJsonData(json)
            // Set after parsing, so the caller always sees the id of the space it asked for.
            h5AdSource.spaceId = spaceId
            adSourceCallback.onSuccess(h5AdSource)
        } else {
            adSourceCallback.onError(
                spaceId,
                4,
                "Not ad source."
            )
        }
    }

    override fun onFailure(code: Int, msg: String) {
        adSourceCallback.onError(spaceId, code, msg)
    }
}
