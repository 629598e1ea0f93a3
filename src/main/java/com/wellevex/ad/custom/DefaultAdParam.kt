/*
 * Holds the values showDefaultAd picks for one ad display; adSourceType tells whether adSource is
 * a resource or URL.
 */
package com.wellevex.ad.custom

class DefaultAdParam {

    var adUnitId = ""

    var adType = 1

    var adSourceType = 0

    var adSource = ""

    var adDefaultSource = ""

    var closeDelay = 10

    var jumpUrl = ""

    var materialId = ""

    companion object {
        const val AD_SOURCE_TYPE_RES = 0
        const val AD_SOURCE_TYPE_URL = 1
    }
}
