/*
 * Holds the UI text, button text, link and image fields for a Messenger share, all defaulting to
 * empty.
 */
package com.wellevex.nosdk.bean

class FacebookMessengerShareContent {
    //UI参数
    var pageID = ""
    var title = ""
    var subTitle = ""
    var actionButtonText: String? = ""
    var actionUrl = ""
    var imageUrl = ""
}
