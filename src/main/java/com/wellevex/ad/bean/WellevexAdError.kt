/*
 * Carries an ad error's code, message and response info.
 */
package com.wellevex.ad.bean

class WellevexAdError {
    var code = -1
    var message = ""
    var currentResponseInfo = ""

    /**
     * The no-arg form keeps code at -1 and both strings empty; the other constructors set two or
     * three fields.
     */
    constructor()
    constructor(code: Int, msg: String) {
        this.code = code
        message = msg
    }

    constructor(code: Int, msg: String, info: String) {
        this.code = code
        message = msg
        currentResponseInfo = info
    }

    override fun toString(): String {
        return "WellevexAdError(code=$code, message='$message', currentResponseInfo='$currentResponseInfo')"
    }


}
