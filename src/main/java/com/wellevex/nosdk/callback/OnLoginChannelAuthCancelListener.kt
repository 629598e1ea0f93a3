/*
 * Notifies that login authorization through a channel was cancelled, with a code and message.
 */
package com.wellevex.nosdk.callback

import com.wellevex.nosdk.channel.ChannelType

interface OnLoginChannelAuthCancelListener {
    fun onAuthCancel(channelType: ChannelType, code: Int, msg: String)
}
