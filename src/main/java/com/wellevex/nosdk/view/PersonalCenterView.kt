package com.wellevex.nosdk.view

import com.wellevex.nosdk.bean.ChannelLoginData
import com.wellevex.nosdk.bean.ChannelUserInfo
import com.wellevex.nosdk.bean.GamesListItem
import com.wellevex.nosdk.bean.User

/**
 * What the personal center presenter shows: the user, the linked channels, the suggested games
 * and the outcome of a link.
 */
interface PersonalCenterView {

    fun updateUser(user: User)

    fun onLinkedChannelsLoaded(linkedMap: Map<Int, *>?)

    fun showSuggestGames(list: List<GamesListItem>?)

    fun onGamesLoadFailed(code: Int, msg: String?)

    fun onChannelLinked(channelId: Int, linkChannelUserInfoMaps: Map<Int, ChannelUserInfo>?, channelLoginData: ChannelLoginData)

    fun onLinkChannelFailed(channelId: Int, code: Int, msg: String?)

    fun showSwitchAccountDialog(channelId: Int)
}
