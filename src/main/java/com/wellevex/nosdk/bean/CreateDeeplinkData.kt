/*
 * Holds a deeplink URL and link ID; neither is nullable, and the no-argument constructor sets both
 * to empty.
 */
package com.wellevex.nosdk.bean

class CreateDeeplinkData {
    var deeplinkUrl: String
    var linkID: String

    constructor() {
        deeplinkUrl = ""
        linkID = ""
    }

    constructor(url: String, linkID: String) {
        deeplinkUrl = url
        this.linkID = linkID
    }

}
