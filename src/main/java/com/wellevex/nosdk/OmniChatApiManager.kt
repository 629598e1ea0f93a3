package com.wellevex.nosdk

import android.content.Context
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.bean.ChatLoginParam
import com.wellevex.nosdk.callback.chat.MainThreadConnectStateListener
import com.wellevex.nosdk.callback.chat.MainThreadContactListListener
import com.wellevex.nosdk.callback.chat.MainThreadEventCallback
import com.wellevex.nosdk.callback.chat.MainThreadMessageReceiveListener
import com.wellevex.nosdk.callback.chat.MainThreadSendMsgCallback
import com.wellevex.nosdk.chat.ChatClient
import com.wellevex.nosdk.chat.bean.ChatConfig
import com.wellevex.nosdk.chat.bean.ContactItem
import com.wellevex.nosdk.chat.bean.JoinWorldRoomParam
import com.wellevex.nosdk.chat.bean.LoginParam
import com.wellevex.nosdk.chat.bean.Message
import com.wellevex.nosdk.chat.bean.QueryWorldRoomListResult
import com.wellevex.nosdk.chat.bean.SendMsgParam
import com.wellevex.nosdk.chat.bi.OnChatBILogEventListener
import com.wellevex.nosdk.chat.callback.OnEventCallback
import com.wellevex.nosdk.chat.callback.OnSendMsgCallback
import com.wellevex.nosdk.chat.listener.OnConnectStateChangedListener
import com.wellevex.nosdk.chat.listener.OnContactListChangedListener
import com.wellevex.nosdk.chat.listener.OnMessageReceiveListener
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.data.AppDataStore
import kotlin.jvm.JvmStatic

/**
 * Wraps one ChatClient as a singleton that callers reach directly or through getInstance. init
 * must run first: it builds the client with a database key taken from GameConfig.gameKey and a
 * 20-second request timeout. It also installs a listener that forwards chat BI events to
 * BiReporter. Every other method goes through a null-checked call on chatClient, so before init it
 * does nothing and no callback fires. Callbacks and listeners are wrapped in MainThread adapters
 * before reaching the client, and both login variants build a LoginParam from the currently stored
 * user.
 */
object OmniChatApiManager {

    private class BiLogEventForwarder : OnChatBILogEventListener {
        override fun onLogEvent(logType: String, data: Map<*, *>?) {
            // The event map is cast unchecked to a mutable String-keyed map; a null map passes
            // through as null.
            BiReporter.logSdkEventDefault(logType, data as MutableMap<String, Any?>?)
        }
    }

    /**
     * Set on each init call; a second init builds a new client and drops the reference to the
     * earlier one.
     */
    private var chatClient: ChatClient? = null

    @JvmStatic
    fun getInstance() = this

    fun init(context: Context) {
        LogUtils.d("init chat client")
        chatClient = ChatClient().apply {
            init(
                context,
                ChatConfig.Builder()
                    .setDatabaseAESKey(GameConfig.gameKey)
                    .setApiRequestTimeoutMills(20000)
                    .build()
            )
            setChatBILogEventListener(BiLogEventForwarder())
        }
    }

    /**
     * The room parameter is passed on unchanged even when null; the result reaches callback
     * through MainThreadEventCallback.
     */
    fun joinWorldRoom(joinWorldRoomParam: JoinWorldRoomParam?, callback: OnEventCallback<String>) {
        chatClient?.joinWorldRoom(joinWorldRoomParam, MainThreadEventCallback(callback))
    }

    fun changeWorldRoom(joinWorldRoomParam: JoinWorldRoomParam, callback: OnEventCallback<String>) {
        chatClient?.changeWorldRoom(joinWorldRoomParam, MainThreadEventCallback(callback))
    }

    fun logout() {
        chatClient?.logoutChat()
    }

    /** 标记联系人已读 */
    fun markContactHaveRead(dialogueID: String) {
        chatClient?.markContactHaveRead(dialogueID)
    }

    /** 查询某个会话的消息 */
    fun queryMessageHistory(
        dialogueID: String,
        queryMsgID: String,
        includeQueryMsgID: Boolean,
        limit: Int,
        callback: OnEventCallback<List<Message>>
    ) {
        chatClient?.queryMessageHistory(
            dialogueID,
            queryMsgID,
            includeQueryMsgID,
            limit,
            MainThreadEventCallback(callback)
        )
    }

    /** 查询世界房间列表 */
    fun queryWorldRoomList(
        page: Int,
        limit: Int,
        callback: OnEventCallback<QueryWorldRoomListResult>
    ) {
        chatClient?.queryWorldRoomList(page, limit, MainThreadEventCallback(callback))
    }

    /** Delete message from local that have sent [days] days ago. */
    fun removeLocalMessage(days: Int) {
        chatClient?.deleteLocalMessage(days)
    }

    fun sendMsg(param: SendMsgParam, callback: OnSendMsgCallback) {
        chatClient?.sendMsg(param, MainThreadSendMsgCallback(callback))
    }

    /**
     * Each setter hands the client a new main-thread wrapper around the given listener; the
     * wrapper is not kept here, so this object cannot remove it later.
     */
    fun setConnectStateChangedListener(listener: OnConnectStateChangedListener) {
        chatClient?.setOnConnectStateChangedListener(MainThreadConnectStateListener(listener))
    }

    fun setContactListChangedListener(listener: OnContactListChangedListener) {
        chatClient?.setOnContactListChangedListener(MainThreadContactListListener(listener))
    }

    fun setMessageReceiveListener(listener: OnMessageReceiveListener) {
        chatClient?.setOnMessageReceiveListener(MainThreadMessageReceiveListener(listener))
    }

    fun getContactList(callback: OnEventCallback<List<ContactItem>>) {
        chatClient?.getContactList(MainThreadEventCallback(callback))
    }

    /**
     * Without a stored user, loginChat is still called with null after an error log, leaving the
     * client to decide how to fail; otherwise the game id, account id and token come from the
     * stored user.
     */
    fun login() {
        val user = AppDataStore.getInstance().currentUser
        if (user == null) {
            LogUtils.e("Login first.")
            chatClient?.loginChat(null)
            return
        }
        chatClient?.loginChat(
            LoginParam().apply {
                gameId = GameConfig.gameId.toString()
                userId = user.accountId
                noSdkToken = user.token
            }
        )
    }

    /**
     * Same as login() but also copies worldAllot from param; param is ignored when no user is
     * stored.
     */
    fun login(param: ChatLoginParam) {
        val user = AppDataStore.getInstance().currentUser
        if (user == null) {
            LogUtils.e("Login first.")
            chatClient?.loginChat(null)
            return
        }
        chatClient?.loginChat(
            LoginParam().apply {
                gameId = GameConfig.gameId.toString()
                userId = user.accountId
                noSdkToken = user.token
                worldAllot = param.worldAllot
            }
        )
    }
}
