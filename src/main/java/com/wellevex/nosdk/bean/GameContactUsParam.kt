/*
 * Holds the mail, content and optional param of a contact request, all defaulting to empty.
 */
package com.wellevex.nosdk.bean

class GameContactUsParam {
    var mail = ""
    var content = ""
    var param: String? = ""
}
