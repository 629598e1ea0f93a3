/*
 * Describes one payload item by type, length and content type. The content type defaults to
 * application/json and is written as content_type. The companion provides the event and session
 * type values.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

import com.alibaba.fastjson.annotation.JSONField

class ContentHeader {
    var type: String = ""
    var length: Int = 0
    @JSONField(name = "content_type")
    var contentType: String = CONTENT_TYPE_APPLICATION_JSON

    companion object {
        const val CONTENT_TYPE_APPLICATION_JSON = "application/json"
        const val HEADER_TYPE_EVENT = "event"
        const val HEADER_TYPE_SESSION = "session"
    }

}
