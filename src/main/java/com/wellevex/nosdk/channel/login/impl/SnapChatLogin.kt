/*
 * Implements LoginChannel on top of SnapLogin, where login() either reuses an existing session by
 * fetching an access token or starts a token grant and waits on loginStateCallback. Both paths end
 * in launchUserDataFetch, which joins the fetched profile and the token into one map for
 * channelCallback. channelCallback removes the registered callbacks before it forwards the result
 * to the caller's LoginListener. During a token grant, lifecycleCallback treats a resume of the
 * game activity without SnapKitActivity having been created as a cancelled login. Analytics events
 * record each start, success and failure, with elapsed time and whether SNAPCHAT_PACKAGE_NAME is
 * installed.
 */
package com.wellevex.nosdk.channel.login.impl

import android.app.Activity
import android.content.ComponentName
import android.os.Bundle
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.login.LoginChannel
import com.wellevex.nosdk.channel.login.LoginChannel.AuthCancelListener
import com.wellevex.nosdk.channel.login.LoginChannel.LoginListener
import com.wellevex.nosdk.channel.login.LoginChannel.LogoutCallback
import com.wellevex.nosdk.channel.login.LoginChannel.UserInfoCallback
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.utils.ActivityLifecycleAdapter
import com.belrorix.corekit.SnapKitActivity
import com.belrorix.loginkit.AccessTokenResultCallback
import com.belrorix.loginkit.BitmojiQuery
import com.belrorix.loginkit.LoginStateCallback
import com.belrorix.loginkit.SnapLogin
import com.belrorix.loginkit.SnapLoginProvider
import com.belrorix.loginkit.UserDataQuery
import com.belrorix.loginkit.exceptions.AccessTokenException
import com.belrorix.loginkit.exceptions.LoginException
import com.belrorix.loginkit.exceptions.UserDataException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The fields below are per-instance state shared by every login attempt, and each call to login()
 * replaces loginListener, so only the latest caller hears the outcome.
 */
class SnapChatLogin(mActivity: Activity):  LoginChannel {

    /**
     * Set when a token grant starts; the success and failure events report the current time minus
     * this value, for example 4200 ms when the callback arrives 4.2 s after the grant began.
     */
    private var loginStartTime:Long = 0
    private var loginListener: LoginListener? = null
    /**
     * Notified only from getUserInfo, when a profile fetch fails with the unauthorized status.
     */
    private var channelListener: AuthCancelListener? = null
    private val activity:Activity = mActivity
    /**
     * Stays null when the feature flag is off at construction, so onActivityCreated can never
     * match.
     */
    private var snapComponentName: ComponentName? = null
    /**
     * Becomes true once SnapKitActivity is created during the current grant, and the next resume
     * of the game activity clears it.
     */
    private var snapChatReturned:Boolean = false

    /**
     * Null when the feature is disabled at construction, and login() also returns early while the
     * flag is off.
     */
    private var loginStateCallback: LoginStateCallback? = null

    init {
        // The flag is read only once here, while login() reads it again on every call.
        if(GameConfig.isEnableSnapChatLogin) {
            loginStateCallback = object :LoginStateCallback{
                // Reached when a token grant completes: the profile fetch is launched on the main
                // dispatcher, and the access token is added under the "token" key before success
                // goes out through channelCallback.
                override fun onSuccess(accessToken: String) {
                    LogUtils.d("SnapChat login success callback.")

                    launchUserDataFetch(
                        onSuccess = { data ->
                            data["token"] = accessToken
                            channelCallback.onLoginSuccess(ChannelType.LOGIN_SNAP_CHAT, data)
                        },
                        onFailure = {
                            channelCallback.onLoginFailed(
                                ChannelType.LOGIN_SNAP_CHAT,
                                10005,
                                "Fetch user data fail."
                            )
                        }
                    )

                    // The event is sent right after the fetch is launched, without waiting for the
                    // profile.
                    val isInstall = AppUtils.checkAppInstalled(activity, SNAPCHAT_PACKAGE_NAME)
                    BiReporter.logSdkEventDefault(
                        "platform_login_success",
                        EventParams.installLoginTimeParams(
                            ChannelType.LOGIN_SNAP_CHAT.channelId,
                            System.currentTimeMillis() - loginStartTime,
                            isInstall
                        )
                    )
                }

                override fun onFailure(exception: LoginException) {
                    LogUtils.d("SnapChat login failed callback")
                    // Every failure of the grant is mapped to code 10005.
                    channelCallback.onLoginFailed(
                        ChannelType.LOGIN_SNAP_CHAT, 10005, "Login failed."
                    )

                    val isInstall = AppUtils.checkAppInstalled(activity, SNAPCHAT_PACKAGE_NAME)
                    BiReporter.logSdkEventDefault(
                        "platform_login_fail",
                        EventParams.installLoginTimeAndMsgParams(
                            ChannelType.LOGIN_SNAP_CHAT.channelId,
                            System.currentTimeMillis() - loginStartTime,
                            isInstall,
                            "login failed."))
                }

                // Start and logout notifications are ignored, and only success and failure drive
                // the flow.
                override fun onStart() {
                }
                override fun onLogout() {
                }
            }
            // lifecycleCallback uses this to recognise the kit's activity by its component.
            snapComponentName = ComponentName(mActivity, SnapKitActivity::class.java)
        }

    }

    /**
     * Single exit for the normal login paths: it removes the state callback and the lifecycle hook
     * first, so a later resume of the game activity cannot report a second, abnormal failure. The
     * init block reads it only when callbacks fire, after construction has finished, so declaring
     * it after init works.
     */
    private val channelCallback = object :LoginListener{
        override fun onLoginSuccess(channelType: ChannelType?, map: Map<*, *>?) {
            loginStateCallback?.let { getSnapLogin().removeLoginStateCallback(it) }
            activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallback)
            loginListener?.onLoginSuccess(channelType, map)
        }

        override fun onLoginFailed(channelType: ChannelType?, errorCode: Int, msg: String?) {
            loginStateCallback?.let { getSnapLogin().removeLoginStateCallback(it) }
            activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallback)
            loginListener?.onLoginFailed(channelType, errorCode, msg)
        }
    }

    /**
     * Registered only on the token-grant path, and it expects SnapKitActivity to be created before
     * the game activity resumes; a resume without that creation counts as the user backing out.
     */
    private val lifecycleCallback = object :ActivityLifecycleAdapter(){
        /** Marks that Snap Kit's activity was opened during the login flow. */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (snapComponentName != null && activity.componentName == snapComponentName) {
                snapChatReturned = true
            }
        }

        override fun onActivityResumed(mActivity: Activity) {
            // Resumes of any other activity, SnapKitActivity included, are ignored.
            if(this@SnapChatLogin.activity.componentName == mActivity.componentName){
                LogUtils.d("Game Activity onResume")
                if (snapChatReturned) {
                    // Clearing the flag means each pass through SnapKitActivity covers exactly one
                    // resume.
                    snapChatReturned = false
                } else {
                    LogUtils.d("Abnormal snapChat login flow.")
                    // This path skips channelCallback but does the same teardown itself and
                    // reports code 10004 instead.
                    loginStateCallback?.let { getSnapLogin().removeLoginStateCallback(it) }
                    activity.application.unregisterActivityLifecycleCallbacks(this)
                    loginListener?.onLoginFailed(
                        ChannelType.LOGIN_SNAP_CHAT, 10004,
                        "SnapChat abnormal login flow.Login cancel."
                    )

                    val isInstall = AppUtils.checkAppInstalled(activity, SNAPCHAT_PACKAGE_NAME)
                    BiReporter.logSdkEventDefault(
                        "platform_login_fail",
                        EventParams.installLoginTimeAndMsgParams(
                            ChannelType.LOGIN_SNAP_CHAT.channelId,
                            System.currentTimeMillis() - loginStartTime,
                            isInstall,
                            "abnormal failed."))
                }
            }
        }
    }

    private fun getSnapLogin(): SnapLogin {
        // Looked up through SnapLoginProvider on every call, and nothing in this class caches it.
        return SnapLoginProvider.get(activity)
    }

    override fun setAuthCancelListener(listener: AuthCancelListener) {
        this.channelListener = listener
    }

    override fun login(listener: LoginListener?) {
        // Fails at once with 10005 and leaves loginListener as it was.
        if (!GameConfig.isEnableSnapChatLogin) {
            listener?.onLoginFailed(
                ChannelType.LOGIN_SNAP_CHAT, 10005,
                "Disable the SnapChat login."
            )
            return
        }

        // Replaced on every call, so results of an earlier attempt that is still running go to
        // this listener.
        loginListener = listener

        // An existing session skips both the grant and the lifecycle watch, since only a fresh
        // access token and the profile are needed.
        if (getSnapLogin().isUserLoggedIn) {
            getSnapLogin().fetchAccessToken(object : AccessTokenResultCallback {
                override fun onSuccess(accessToken: String) {
                    LogUtils.d("snapchat fetch accessToken")
                    launchUserDataFetch(
                        onSuccess = { data ->
                            data["token"] = accessToken
                            channelCallback.onLoginSuccess(ChannelType.LOGIN_SNAP_CHAT, data)
                        },
                        onFailure = {
                            channelCallback.onLoginFailed(
                                ChannelType.LOGIN_SNAP_CHAT,
                                10005,
                                "Fetch user data fail."
                            )
                        }
                    )
                }

                override fun onFailure(exception: AccessTokenException) {
                    LogUtils.d("snapchat fetch accessToken fail: ${exception.cause}")
                    // The stored token is cleared and login runs again with the same listener, so
                    // the retry passes through the isUserLoggedIn check once more.
                    getSnapLogin().clearToken()
                    login(listener)
                }
            })
        } else {
            // Reset so that a flag left from an earlier grant cannot hide an abnormal return.
            snapChatReturned = false
            // Application keeps its lifecycle callbacks in a list and would call a
            // twice-registered one twice, so unregistering first keeps repeated login() calls to a
            // single registration.
            activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallback)
            activity.application.registerActivityLifecycleCallbacks(lifecycleCallback)

            // 登录流程用关注isUserLoggedIn变化的方式
            loginStateCallback?.let {
                // Same remove-then-add pattern, so repeated login() calls do not add this callback
                // again on top of itself.
                getSnapLogin().removeLoginStateCallback(it)
                getSnapLogin().addLoginStateCallback(it)
            }
            // LoginLogger only writes logs, and the outcome reaches this class through
            // loginStateCallback.
            getSnapLogin().startTokenGrant(LoginLogger())
            // Set after the grant is started, so the reported durations are measured from this
            // point.
            loginStartTime = System.currentTimeMillis()

            val isInstall = AppUtils.checkAppInstalled(activity, SNAPCHAT_PACKAGE_NAME)
            BiReporter.logSdkEventDefault(
                "platform_login",
                EventParams.installLoginParams(ChannelType.LOGIN_SNAP_CHAT.channelId, isInstall)
            )
        }
    }

    override fun logout(listener: LogoutCallback?) {
        // The token is cleared only when a session exists, and the listener is called in either
        // case.
        if (!needsLogin()) {
            LogUtils.d("snapchat token is not expired, call snapchat clearToken.")
            getSnapLogin().clearToken()
        }
        // needsLogin() is evaluated again here, after any clearToken.
        LogUtils.d("Snapchat logout, isTokenExpired = ${needsLogin()}")
        listener?.onLogout()
    }

    override fun needsLogin(): Boolean {
        return getSnapLogin().isUserLoggedIn.not()
    }

    override fun getUserInfo(callback: UserInfoCallback) {
        // Without a session the callback receives null and no fetch is started.
        if (!needsLogin()) {
            launchUserDataFetch(
                onSuccess = { data -> callback.onResult(data) },
                onFailure = { code ->
                    callback.onResult(null)
                    if (code == UserDataException.Status.UNAUTHORIZED_ACCESS_ERROR.ordinal) {
                        channelListener?.onAuthCancel(ChannelType.LOGIN_SNAP_CHAT, code, "fetch user data fail.")
                    }
                }
            )
        } else {
            callback.onResult(null)
        }
    }

    /**
     * Runs profile fetches one at a time, so overlapping calls from login and getUserInfo wait on
     * each other.
     */
    private val loginMutex = Mutex()

    private fun launchUserDataFetch(
        onSuccess: (MutableMap<String, Any>) -> Unit,
        onFailure: (Int) -> Unit
    ) {
        // GlobalScope is not tied to the activity, so the fetch keeps running even after the
        // activity finishes.
        GlobalScope.launch(Dispatchers.Main) {
            loginMutex.withLock() {
                val result = fetchUserDataSuspend()
                LogUtils.d("finish fetch snap chat user data, success = ${result.isSuccess}")
                val data = result.data
                // Success needs all three conditions: the flag, a non-null map and at least one
                // entry; on success SnapUserDataCallback always fills six keys.
                if (result.isSuccess && data != null && data.isNotEmpty()) {
                    onSuccess(data)
                } else {
                    // The code is the kit's status code when an exception was reported, or 10005
                    // when the response had no profile.
                    onFailure(result.code)
                }
            }
        }
    }

    /**
     * Fetch user data and return the all result when fetch completed.
     * Use "suspendCoroutine" to wrap the onSuccess and onFailure callback.
     * @return ApiResult<MutableMap<String, Any>>
     */
    private suspend fun fetchUserDataSuspend() = suspendCoroutine<ApiResult<MutableMap<String, Any>>> { contination ->
        LogUtils.d("Start to fetch snap chat user data.")
        // Asks for the avatar id and the 2D avatar URL, of which SnapUserDataCallback reads the
        // URL as user_icon_url.
        val query: BitmojiQuery = BitmojiQuery.newBuilder()
            .withAvatarId()
            .withTwoDAvatarUrl()
            .build()
        val meQuery: UserDataQuery = UserDataQuery.newBuilder()
            .withDisplayName()
            .withExternalId()
            .withIdToken()
            .withBitmoji(query)
            .build()
        // A fresh result for each fetch; SnapUserDataCallback fills it and resumes this coroutine
        // with it, on both success and failure.
        val result = ApiResult<MutableMap<String, Any>>()
        getSnapLogin().fetchUserData(meQuery,SnapUserDataCallback(result,contination))
    }


    companion object {
        /**
         * Used only for the installed check in the analytics events.
         */
        private const val SNAPCHAT_PACKAGE_NAME = "com.dorberel.android"
    }
}
