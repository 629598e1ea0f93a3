/*
 * Pairs a login channel with server and local priorities, both -1 until set, and maps channel
 * types to integer codes.
 */
package com.wellevex.nosdk.bean

import com.wellevex.nosdk.channel.ChannelType

class ChannelServerConfig {

    var channel:ChannelType? = null
    var serverPriority = -1
    var localPriority = -1

    override fun toString(): String {
        return "ChannelServerConfig(channel=$channel, serverPriority=$serverPriority, localPriority=$localPriority)"
    }

    companion object {
        /**
         * Four channels map to 5 down to 2; null or any other channel gives -1.
         */
        fun toChannelCode(channelType: ChannelType?): Int{
            return when (channelType) {
                ChannelType.LOGIN_FACE_BOOK -> 5
                ChannelType.LOGIN_GOOGLE_PLAY -> 4
                ChannelType.LOGIN_WELLEVEX_163 -> 3
                ChannelType.LOGIN_SNAP_CHAT -> 2
                else -> -1
            }
        }
    }
}
