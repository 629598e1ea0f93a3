/*
 * Wraps the AIHelp support SDK: initialisation from the game config, language and user info, and
 * screens opened by entry string. Push messages, from FCM data or from a launch intent, go through
 * dispatch. dispatch drops them until initPush has been called, hands them to the registered
 * listener, or keeps the latest in AppDataStore when no listener is set yet.
 * setOnReceivePushListener then delivers that cached message and clears it.
 */
package com.wellevex.nosdk.manager

import android.app.Activity
import android.content.Intent
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.AIHelpConversationParam
import com.wellevex.nosdk.bean.AIHelpMessage
import com.wellevex.nosdk.bean.AIHelpUserInfo
import com.wellevex.nosdk.bean.GameLanguage
import com.wellevex.nosdk.callback.OnReceiveAIHelpPushListener
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.data.AppDataStore
import net.aihelp.init.AIHelpSupport
import java.util.Locale

/**
 * Customer support over the AIHelp support SDK, set up from GameConfig.aiHelpConfig. Pushes reach
 * the game through OnReceiveAIHelpPushListener once initPush was called; one that comes before a
 * listener is set waits in AppDataStore.
 */
object AIHelpManager {
    private var pushListener: OnReceiveAIHelpPushListener? = null
    private var pushEnabled = false

    fun init(activity: Activity) {
        // Without an aiHelpConfig nothing is initialised and the language is left unchanged.
        val config = GameConfig.aiHelpConfig ?: return
        AIHelpSupport.initialize(activity.applicationContext, config.appKey, config.domain, config.appId)
        updateLanguage(GameLanguage.getLocale(GameConfig.gameLanguage))
    }

    fun updateLanguage(locale: Locale) = AIHelpSupport.updateLanguage(locale.toLanguageTag())

    fun updateUserInfo(info: AIHelpUserInfo) =
        AIHelpSupport.updateUserInfo(info.userId, info.userName, info.serverId, info.tags, info.customData)

    fun initPush() {
        pushEnabled = true
    }

    fun setPushToken(token: String) = AIHelpSupport.setPushToken(token)

    fun setUnreadMessageCountListener(callback: OnSdkCallback<Int>) =
        AIHelpSupport.setUnreadMessageCountListener { count -> callback.onSuccess(count) }

    fun setOnReceivePushListener(listener: OnReceiveAIHelpPushListener) {
        pushListener = listener
        // A message that arrived before any listener is handed over once, and the cache is cleared
        // first so it cannot be delivered twice.
        val cached = AppDataStore.getInstance().aiHelpPushDataCache ?: return
        AppDataStore.getInstance().aiHelpPushDataCache = null
        listener.onReceiveMessage(cached)
    }

    fun handleFcmMessage(msgId: String?, data: Map<String, String>) {
        LogUtils.d("AIHelp fcm message $msgId")
        dispatch(AIHelpMessage(AIHelpMessage.TYPE_INAPP, data.toMutableMap()))
    }

    /** A launch from a push notification carries the message's data and its "google.message_id". */
    fun handlePushIntent(intent: Intent?) {
        val extras = intent?.extras ?: return
        // Only an intent that carries FCM's message id counts as a push launch; other launches are
        // ignored.
        if (!extras.containsKey("google.message_id")) return
        val data = HashMap<String, String>()
        // Only String extras are kept, because extras of other types give null from getString and
        // are skipped.
        extras.keySet().forEach { key -> extras.getString(key)?.let { data[key] = it } }
        dispatch(AIHelpMessage(AIHelpMessage.TYPE_LAUNCH, data))
    }

    private fun dispatch(message: AIHelpMessage) {
        if (!pushEnabled) return
        val listener = pushListener
        // The cache holds one message, so a second push that arrives before a listener is set
        // replaces the first.
        if (listener == null) AppDataStore.getInstance().aiHelpPushDataCache = message
        else listener.onReceiveMessage(message)
    }

    fun showConversation(param: AIHelpConversationParam) =
        AIHelpSupport.show(if (param.isBotSupport) "conversation:bot" else "conversation")

    fun showAllFAQSections(showConversationMoment: Int, param: AIHelpConversationParam) = AIHelpSupport.show("faqs")

    fun showFAQSection(sectionId: String, showConversationMoment: Int, param: AIHelpConversationParam) =
        AIHelpSupport.show("section:$sectionId")

    fun showSingleFAQ(faqId: String, showConversationMoment: Int, param: AIHelpConversationParam) =
        AIHelpSupport.show("faq:$faqId")

    fun showAllFaqForUser(name: String?, id: String?, tags: ArrayList<String>?, customData: Map<String, Any>?) {
        // Passes id before name, the same order updateUserInfo above uses.
        AIHelpSupport.updateUserInfo(id, name, null, tags, customData)
        AIHelpSupport.show("faqs")
    }
}
