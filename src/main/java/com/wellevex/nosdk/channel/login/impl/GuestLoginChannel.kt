/*
 * Logs a player in as a guest by sending a persistent guest id, together with the stored age-gate
 * info, to the guest login API and passing the reply to a listener. The id comes from the data
 * store cache. On first use it comes from the game's GuestIdCompatible listener, or from a locally
 * generated hash when that listener is absent, fails or returns a blank id. The class is its own
 * API callback, so login stores the listener and id in fields that onSuccess2 and onFailure read
 * later. A successful login records the id, which needsLogin then compares against the cache.
 */
package com.wellevex.nosdk.channel.login.impl

import android.app.Activity
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.login.LoginChannel
import com.wellevex.nosdk.compatible.GuestIdCompatible
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.utils.SafeResumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.coroutines.suspendCoroutine

class GuestLoginChannel(private val activity: Activity) : LoginChannel, SdkApi.ApiCallback {

    private var callback: LoginChannel.LoginListener? = null
    private var guestId: String = ""

    override fun login(callback: LoginChannel.LoginListener?) {
        // The id lookup may suspend while waiting for the game, so it runs in a coroutine. Both
        // fields are set before the request, and a second login before the reply arrives
        // overwrites them.
        GlobalScope.launch(Dispatchers.Main) {
            guestId = fetchGuestId()
            this@GuestLoginChannel.callback = callback
            SdkApi.guestLogin(guestId, AppDataStore.getInstance().ageGateSelectedInfo, this@GuestLoginChannel)
        }
    }

    override fun onSuccess2(data: JSONObject?) {
        val args = hashMapOf<String, Any>()
        // When data is null, args stays empty, yet success is still reported and the guest id is
        // still recorded.
        data?.let {
            args["token"] = it.optString("noToken")
            args["user_name"] = it.optString("uname")
            args["user_id"] = it.optString("aid")
            args["box_data"] = it.optJSONArray("box") ?: JSONArray()
            args["global_id"] = it.optString("gid")
        }
        // Recording the id keeps needsLogin false until the cached id changes.
        AppDataStore.getInstance().lastLoginGuestId = guestId
        callback?.onLoginSuccess(ChannelType.LOGIN_GUEST, args)
    }

    override fun onFailure(code: Int, msg: String?) {
        // Code 10006 gets a fixed message, and every other code passes the server's message
        // through.
        val errorMsg = if (code == 10006) "Network error." else msg
        callback?.onLoginFailed(ChannelType.LOGIN_GUEST, code, errorMsg)
    }

    override fun logout(logoutListener: LoginChannel.LogoutCallback?) {
        // Guest logout has no server step, so the listener is notified at once.
        logoutListener?.onLogout()
    }

    // A new login is needed when the cached guest id differs from the one last logged in with.
    override fun needsLogin(): Boolean {
        val dataStore = AppDataStore.getInstance()
        return dataStore.lastLoginGuestId != dataStore.getGuestId()
    }

    companion object {

        fun generateGuestId(): String {
            // The random UUID and the millisecond timestamp are concatenated and hashed with
            // SecurityUtils.MD5. The !! throws if that call returns null.
            val text = UUID.randomUUID().toString() + System.currentTimeMillis()
            val md5 = SecurityUtils.MD5(text)
            LogUtils.d("text = $text, md5 = $md5")
            return md5!!
        }

        suspend fun fetchGuestId(): String {
            val dataStore = AppDataStore.getInstance()
            // A null id is treated as empty. Any blank id triggers creation, and the new id is
            // saved so later calls reuse it.
            val guestId = dataStore.getGuestId() ?: ""
            val id = when {
                guestId.isBlank() -> {
                    LogUtils.d("GuestID 为空，需要创建一个游客ID")
                    val createId = createGuestIdAsync()
                    LogUtils.d("将GuestID = $createId 保存到缓存中")
                    dataStore.setGuestId(createId)
                    createId
                }
                else -> guestId
            }
            LogUtils.d("GuestID = $id")
            return id
        }

        // Suspends until the game supplies a guest id, or generates one when the game does not.
        private suspend fun createGuestIdAsync(): String = suspendCoroutine<String> { continuation ->
            val exeIfNot = SafeResumer(continuation)
            val listener = GuestIdCompatible.onCreateGuestIdListener
            if (listener != null) {
                LogUtils.d("游戏设置了创建游客id的监听，通知游戏传入游客id，挂起，等待游戏返回游客id")
                listener.onCreateGuestId(object : OnSdkCallback<String> {
                    override fun onFailed(code: Int, msg: String?) {
                        LogUtils.d("让游戏传游客id过来时，游戏回调了失败回调，使用SDK自动创建游客id完成游客登录")
                        exeIfNot.resume(generateGuestId())
                    }

                    override fun onSuccess(data: String) {
                        // Blank game ids, such as whitespace only, also fall back to a generated
                        // id.
                        if (data.isNullOrBlank()) {
                            LogUtils.d("游戏传过来的游客id为空，使用SDK自动创建游客id")
                            exeIfNot.resume(generateGuestId())
                        } else {
                            LogUtils.d("游戏传过来的游客id = $data")
                            exeIfNot.resume(data)
                        }
                    }
                })
            } else {
                LogUtils.d("SDK自动创建游客id")
                exeIfNot.resume(generateGuestId())
            }
        }
    }
}
