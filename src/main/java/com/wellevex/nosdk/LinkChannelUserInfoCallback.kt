/*
 * Joins a channel-link user-info lookup to a user already held: on success the map of linked
 * channel info is reported together with the constructor's user, and failures pass straight
 * through.
 */
package com.wellevex.nosdk

import com.wellevex.nosdk.bean.ChannelUserInfo
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.OnGetUserInfoCallback
import com.wellevex.nosdk.manager.ChannelLinkManager

class LinkChannelUserInfoCallback(private val callback: OnGetUserInfoCallback, private val user: User) : ChannelLinkManager.UserInfoCallback {
    override fun onSuccess3(linkChannelUserInfoMaps: MutableMap<Int, ChannelUserInfo>) {
        callback.onSuccess(user, linkChannelUserInfoMaps)
    }

    override fun onFailure(code: Int, msg: String) = callback.onFailed(code, msg)
}
