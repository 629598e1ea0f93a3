package com.wellevex.nosdk.bean

import com.wellevex.common.utils.LogUtils


class FacebookGameRequestContent {
    /**
     * UI标题<br></br>
     * UI Title
     */
    var title = ""

    /**
     * 包含主要信息的消息字段。<br></br>
     * Main information message.
     */
    var message: String = ""

    /**
     * 接收方列表<br></br>
     * List of target recipients.
     */
    var recipients: List<String>? = null

    /**
     * 传入的自定义数据，大小为255个字符<br></br>
     * Customer data
     */
    var data = ""
        set(data) {
            // Over-long data is only logged; the value is still stored untruncated. Length counts
            // UTF-16 chars.
            if (data.length > 255) {
                LogUtils.e("FacebookGameRequestContent data max length is 255 char.")
            }
            field = data
        }
}
