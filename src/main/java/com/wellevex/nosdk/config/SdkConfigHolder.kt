/*
 * Process-wide singleton holding SDK settings, mostly as public mutable fields that other code
 * assigns directly. Pay-page and sell-popup settings are filled by passing their JSON to the
 * nested config objects. initLoginChannels turns the server's channel array into a set of
 * supported channels and a list of login channels sorted by priority. Nothing here synchronizes
 * access, so callers share one unguarded copy of every value.
 */
package com.wellevex.nosdk.config

import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.AgeGateItem
import com.wellevex.nosdk.bean.ChannelServerConfig
import com.wellevex.nosdk.bean.LoginModeType
import com.wellevex.nosdk.channel.ChannelType
import org.json.JSONArray
import org.json.JSONObject

object SdkConfigHolder {

    var loginMode: LoginModeType? = null

    var gamesSwitch = 0
    var deepLinkSwitch = 0
    var lawRegion = 0
    var doNotSellSwitch = 0

    var whitelist = 0
    var price = 0
    var privacyRequestSwitch = 0
    var useIpConnect = false
    var versionCode = 0
    var guestLogoutSwitch = 1
    var transferAccountSwitch = 0
    var deleteAccountSwitch = 0
    /**
     * Filled by initLoginChannels. Once it is non-empty, later calls to that method change
     * nothing.
     */
    var loginChannels = ArrayList<ChannelServerConfig>()
    var ageInfo: List<AgeGateItem>? = null
    var payConfig = PayPageConfig()

    var allowSellConfig = SellPopupConfig()
    var group = ""
    var serverVersion = ""
    var token :String? = null
    var flag =0
    var childProtection = 0

    /**
     * Gets every channel that ChannelType recognizes. As a set, it ignores repeats, while
     * loginChannels keeps one entry per array element.
     */
    @JvmStatic
    val supportedChannels: MutableSet<ChannelType> = HashSet()


    fun parsePayConfig(config: JSONObject?) {
        payConfig.parseConfig(config)
    }
    fun parseAllowSellConfig(config: JSONObject?){
        allowSellConfig.readJson(config)
    }

    /**
     * Null or empty arrays, and any call after the list was built, leave state unchanged. If every
     * entry is unsupported, the list stays empty and a later call can fill it.
     */
    fun initLoginChannels(jsonArray: JSONArray?) {
        if (jsonArray == null || jsonArray.length() == 0){
            return
        }

        if (loginChannels.isNotEmpty()) {
            LogUtils.e("initServerLoginChannelsData pass, the fun had call.")
            return
        }

        val length = jsonArray.length()
        for (i in 0 until length) {
            val jsonObject = jsonArray.optJSONObject(i)
            // A missing channelID or priority defaults to -1.
            val channelId = jsonObject.optInt("channelID", -1)
            val priority = jsonObject.optInt("priority", -1)
            val supportedChannel = ChannelType.getChannel(channelId)
            // A null from ChannelType.getChannel skips the entry, so it lands in neither
            // collection.
            if (supportedChannel == null) {
                LogUtils.d("Json: $jsonObject, login channel is not supported.")
                continue
            }
            supportedChannels.add(supportedChannel)
            val serverChannelConfig = ChannelServerConfig()
            serverChannelConfig.channel = supportedChannel
            serverChannelConfig.serverPriority = priority
            serverChannelConfig.localPriority  = ChannelServerConfig.toChannelCode(supportedChannel)
            loginChannels.add(serverChannelConfig)
        }
        loginChannels.forEach {
            LogUtils.d(it.toString())
        }
        LogUtils.d("After order.")
        // Higher server priority first; on a tie, higher local priority first.
        loginChannels.sortWith(Comparator{ channelA,channelB ->
            if (channelB.serverPriority == channelA.serverPriority) {
                // Example: A with server 2 and local 3 ties B with server 2 and local 5, so B
                // comes first. If the server priorities are 1 and 4, the entry with 4 comes first.
                channelB.localPriority - channelA.localPriority
            } else {
                channelB.serverPriority - channelA.serverPriority
            }
        })
        loginChannels.forEach {
            LogUtils.d(it.toString())
        }

    }
}
