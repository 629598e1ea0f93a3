/*
 * Token request parameters; platform holds PLATFORM_AGORA (0, the default) or PLATFORM_YUNXIN.
 */
package com.wellevex.nosdk.bean

class RequestSocialChannelTokenParam {

    companion object {
        const val PLATFORM_AGORA = 0
        const val PLATFORM_YUNXIN = 1
    }

    var uid = 0L
    var channelName = ""
    var role = 0
    var platform = 0

}
