package com.wellevex.nosdk.net

import org.json.JSONObject

/**
 * Fields stay null, -1 and 0 until ApiResponseParser fills them, so isSuccess is false until a
 * code of 0 is parsed.
 */
class ApiResponse {
    /**
     * API request path
     */
    var path: String? = null
    /**
     * API result code, 0 means success; -1 until a code is parsed.
     */
    var code = -1
    /**
     * API request result description
     */
    var message: String? = null
    /**
     * API response data sign
     */
    var sign: String? = null
    /**
     * API response data
     */
    var data: JSONObject? = null
        
    /**
     * Server time
     */
    var serverTime: Long = 0

    /**
     * Check api request success.
     */
    val isSuccess: Boolean
        get() = code == 0
}
