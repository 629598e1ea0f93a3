package com.wellevex.nosdk.contacts

import android.content.Context
import android.os.Bundle

/**
 * The contacts module's store of what the SDK hands it: the login info (game, token, account,
 * sid, versions, AppsFlyer id) after each login, and the phone info the server sends with the
 * privacy settings, kept in the "omni_contacts" preferences.
 */
object ContactsManager {
    const val GAME_ID = "game_id"
    const val GAME_KEY = "game_key"
    const val TOKEN = "token"
    const val ACCOUNT_ID = "account_id"
    const val SID = "sid"
    const val SDK_VERSION = "sdk_version"
    const val APPSFLYER_ID = "appsflyer_id"
    const val PHONE_INFO = "phone_info"

    private const val PREFS = "omni_contacts"

    @JvmStatic
    fun configLoginInfo(context: Context?, data: Bundle) {
        save(context, data)
    }

    @JvmStatic
    fun configPhoneInfo(context: Context?, data: Bundle) {
        save(context, data)
    }

    @JvmStatic
    fun clearPhoneInfo(context: Context?) {
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.remove(PHONE_INFO)?.apply()
    }

    private fun save(context: Context?, data: Bundle) {
        val editor = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit() ?: return
        for (key in data.keySet()) {
            editor.putString(key, data.get(key)?.toString())
        }
        editor.apply()
    }
}
