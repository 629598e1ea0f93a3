/*
 * Holds the text and image URL for a share page; templateID defaults to 1.
 */
package com.wellevex.nosdk.bean

class DeepLinkPageParam {
    var title: String? = ""
    var desc: String? = ""
    var templateID = 1
    var shareImageUrl: String? = ""
}
