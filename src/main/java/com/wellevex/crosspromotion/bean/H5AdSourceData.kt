/*
 * Adds h5Url, read from the "adsUrl" key after the base fields, and empty when that key is
 * missing.
 */
package com.wellevex.crosspromotion.bean

import org.json.JSONObject

class H5AdSourceData : BaseAdSourceData() {
    
    var h5Url: String = ""

    override fun readFromJsonData(data: JSONObject) {
        super.readFromJsonData(data)
        h5Url = data.optString("adsUrl")
    }
    
    override fun toString(): String {
        return "H5AdSourceData(h5Url=$h5Url): ${super.toString()}"
    }
}
