/*
 * Backs a personal center screen. It loads recommended games with the stored token, loads the
 * channels linked to the current user, and starts linking a new channel through
 * ChannelLinkManager, with this presenter as the listener. The linking flag rejects new link
 * requests until onSuccess or onFailure clears it. lastAccountId lets refreshAccountInfo push the
 * user to the view only when the account changes. detach nulls both the view and the manager, so
 * later callbacks and refresh or link calls reach neither.
 */
package com.wellevex.nosdk.view.presenter

import android.app.Activity
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.ChannelLoginData
import com.wellevex.nosdk.bean.ChannelUserInfo
import com.wellevex.nosdk.bean.GamesListItem
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.OnLinkChannelListener
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.manager.ChannelLinkManager
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.view.PersonalCenterView
import org.json.JSONObject

class PersonalCenterPresenter(private var view: PersonalCenterView?, activity: Activity?) :
  OnLinkChannelListener {
  private var manager: ChannelLinkManager? = ChannelLinkManager(activity)
  private var linking: Boolean = false
  private var lastAccountId: String? = null

  fun loadGames() {
    SdkApi.queryRecommendGamesList(AppDataStore.getInstance().token, object : SdkApi.ApiCallback {
      override fun onSuccess2(data: JSONObject?) {
        // A missing gamesList gives a null array to fromJsonArray. Its result is cast to a
        // nullable list.
        @Suppress("UNCHECKED_CAST")
        view?.showSuggestGames(GamesListItem.fromJsonArray(data?.optJSONArray("gamesList")) as List<GamesListItem>?)
      }

      override fun onFailure(code: Int, msg: String) {
        view?.onGamesLoadFailed(code, msg)
      }
    })
  }

  fun detach() {
    view = null
    manager = null
  }

  override fun onFailure(currentLinkChannelId: Int, code: Int, msg: String?) {
    // Cleared first so a new link attempt can start. The failure is always reported; the
    // switch-account dialog is an extra step.
    linking = false
    view?.onLinkChannelFailed(currentLinkChannelId, code, msg)
    val user: User? = AppDataStore.getInstance().currentUser
    // Code 2: the channel account to link already belongs to another account
    if (code == 2 && user != null && user.loginChannel == ChannelType.LOGIN_GUEST.channelId) {
      LogUtils.d("当前登录渠道为游客账号，同时，要绑定的账号已经是老账号了，弹框提示用户")
      view?.showSwitchAccountDialog(currentLinkChannelId)
    }
  }

  override fun onSuccess(
    currentLinkChannelId: Int,
    linkChannelUserInfoMaps: MutableMap<Int, ChannelUserInfo>?,
    channelLoginData: ChannelLoginData
  ) {
    linking = false
    view?.onChannelLinked(currentLinkChannelId, linkChannelUserInfoMaps, channelLoginData)
  }

  fun refreshAccountInfo() {
    val user: User? = AppDataStore.getInstance().currentUser
    if (user == null) {
      LogUtils.d("PersonalCenterPresenter#getAccountInfo, user is null.")
      return
    }
    val accountId = user.accountId
    // 如果是第一次打开该账号（可能是切换了账号），需要把状态清空后再访问后台接口
    if (lastAccountId != accountId) {
      LogUtils.d("切换账号或者是第一次打开账号，需要先清空绑定状态")
      view?.updateUser(user)
    }
    lastAccountId = accountId
    manager?.requestUserInfo(object : ChannelLinkManager.UserInfoCallback {
      override fun onSuccess3(linkChannels: MutableMap<Int, ChannelUserInfo>) {
        view?.onLinkedChannelsLoaded(linkChannels)
      }

      override fun onFailure(code: Int, msg: String) {
        // If the lookup fails, a one-entry map is built from the current user's own login channel,
        // so the view still shows the channel they are signed in with. user is non-null here
        // because of the earlier return.
        val linkChanel: MutableMap<Int, ChannelUserInfo> = HashMap()
        val channelUserInfo = ChannelUserInfo()
        channelUserInfo.channelId = user.loginChannel
        channelUserInfo.platform = "ANDROID"
        channelUserInfo.userId = user.channelUserId
        channelUserInfo.userName = user.channelUserName
        linkChanel[user.loginChannel] = channelUserInfo
        view?.onLinkedChannelsLoaded(linkChanel)
      }
    }, true)
  }

  fun linkChannel(channelType: ChannelType) {
    // Repeated requests are ignored until the pending link reports back.
    if (linking) {
      LogUtils.d("正在绑定渠道，忽略")
      return
    }
    linking = true
    manager?.linkChannel(channelType, this)
  }
}
