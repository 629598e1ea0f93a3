/*
 * Starts an ad request for one ad space and wraps the caller's callback so that every result comes
 * back tagged with that space id.
 */
package com.wellevex.crosspromotion.model

import com.wellevex.crosspromotion.network.CrossPromotionApi

object AdSourceRequester {

    /**
     * 请求广告数据
     * @param spaceId 广告位 ID
     */
    fun requestAdSource(spaceId: Int, callback: AdDataCallback) {
        CrossPromotionApi.requestAd(
            3,
            false,
            spaceId,
            SpaceAdSourceCallback(spaceId, callback)
        )
    }
}
