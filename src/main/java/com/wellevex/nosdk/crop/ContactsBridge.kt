/*
 * Passes login and device details to the optional contacts module. The class-existence check runs
 * once, when the object is first used, and if the module is absent every method returns without
 * doing anything. configLogin gathers the game id and key, the user's token and account, the
 * session id, the SDK version and the AppsFlyer id into one Bundle.
 */
package com.wellevex.nosdk.crop

import android.content.Context
import android.os.Bundle
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.contacts.ContactsManager
import com.wellevex.nosdk.net.SdkApi
import org.json.JSONObject

object ContactsBridge{

    private val contactsAvailable: Boolean = ClassCheckUtils.classIsExist("com.wellevex.nosdk.contacts.ContactsManager")

    fun configLogin(context: Context?, user: User){
        if(contactsAvailable){
            val data = Bundle()
            data.putInt(ContactsManager.GAME_ID, GameConfig.gameId)
            data.putString(ContactsManager.GAME_KEY, GameConfig.gameKey)
            data.putString(ContactsManager.TOKEN, user.token)
            data.putString(ContactsManager.ACCOUNT_ID, user.accountId)
            data.putString(ContactsManager.SID, SdkApi.getSid())
            data.putString(ContactsManager.SDK_VERSION, OmniSdkApiManager.getInstance().sdkVersion)
            // With no context, the AppsFlyer id is sent as an empty string instead of being left
            // out.
            var appsFlyerUID = ""
            if (context != null) {
                appsFlyerUID = OmniSdkApiManager.getInstance().getAppsFlyerUID(context)
            }
            data.putString(ContactsManager.APPSFLYER_ID, appsFlyerUID)
            ContactsManager.configLoginInfo(context, data)
        }
    }

    fun uploadPhoneInfo(context: Context?, phoneInfo : JSONObject?){
        if(contactsAvailable){
            val data = Bundle()
            // A null phoneInfo still calls configPhoneInfo, but with an empty Bundle.
            if (phoneInfo != null) {
                data.putString(ContactsManager.PHONE_INFO, phoneInfo.toString())
            }
            ContactsManager.configPhoneInfo(context, data)
        }
    }

    fun clearPhoneInfo(context: Context?){
        if(contactsAvailable){
            ContactsManager.clearPhoneInfo(context)
        }
    }
}
