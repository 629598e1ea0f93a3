/*
 * Holds a channel login's token and profile fields. copyFromChannelLoginData fills them from a
 * key-value map, and toString prints every field.
 */
package com.wellevex.nosdk.bean

class ChannelLoginData {
    /**
     * Stays -1 until it is set directly, because copyFromChannelLoginData never changes it.
     */
    var channelId = -1
    var channelLoginToken: String? = ""
    var channelUserId: String? = ""
    var channelUserIconUrl: String? = ""
    var channelUserName: String? = ""
    var channelUserFirstName: String? = ""
    var channelUserLastName: String? = ""
    var channelLoginAccount: String? = ""

    /**
     * Each field reads one key. A null map, a missing key or a null value gives an empty string,
     * but a value that is not a String makes the cast throw ClassCastException.
     */
    fun copyFromChannelLoginData(data: Map<String, Any?>?) {
        channelLoginToken = data?.get("token") as String? ?: ""
        channelUserId = data?.get("user_id") as String? ?: ""
        channelUserName = data?.get("user_name") as String? ?: ""
        channelUserIconUrl = data?.get("user_icon_url") as String? ?: ""
        channelUserFirstName = data?.get("user_first_name") as String? ?: ""
        channelUserLastName = data?.get("user_last_name") as String? ?: ""
        channelLoginAccount = data?.get("user_account") as String? ?: ""
    }

    override fun toString(): String {
        return "ChannelLoginData(channelId=$channelId, channelLoginToken=$channelLoginToken, channelUserId=$channelUserId, channelUserIconUrl=$channelUserIconUrl, channelUserName=$channelUserName, channelUserFirstName=$channelUserFirstName, channelUserLastName=$channelUserLastName, channelLoginAccount=$channelLoginAccount)"
    }
}
