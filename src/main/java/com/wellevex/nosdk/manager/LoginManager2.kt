/*
 * Runs account login for one Activity: it picks between token auto-login, a login dialog, guest
 * login and direct third-party channel login, and hands each server-confirmed User to
 * onLoginSuccess. Channel objects are created lazily and share one listener. That listener turns a
 * guest result straight into a User, and sends third-party auth data to the server for
 * verification first. onLoginSuccess may hold completion behind a privacy pop box: the SDK dialog,
 * a game-defined view, or an already recorded history row. completeLogin then saves the user,
 * shows a banner, syncs age-gate data and calls the game's callback. Several values are shared
 * across calls: the latest SdkLoginCallback, loadingRequired (which decides whether failures
 * reopen the login view or go straight to the game), the server's pop box map and pendingPopBox.
 */
package com.wellevex.nosdk.manager

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.debugview.ToolsType
import com.wellevex.common.tool.DelegateFragment
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.NotchUtils
import com.wellevex.common.utils.ScheduledRunnable
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.common.utils.TimerManager
import com.wellevex.common.utils.ToastUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.bean.AgeGateItem
import com.wellevex.nosdk.bean.ChannelLoginData
import com.wellevex.nosdk.bean.LoginModeType
import com.wellevex.nosdk.bean.PopBoxBean
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.callback.OnAgreePrivacyListener
import com.wellevex.nosdk.callback.OnLoginChannelAuthCancelListener
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import com.wellevex.nosdk.callback.SdkLoginCallback
import com.wellevex.nosdk.callback.SdkQueryFacebookFriendsCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.ChannelType.LOGIN_FACE_BOOK
import com.wellevex.nosdk.channel.ChannelType.LOGIN_GOOGLE_PLAY
import com.wellevex.nosdk.channel.ChannelType.LOGIN_GUEST
import com.wellevex.nosdk.channel.ChannelType.LOGIN_WELLEVEX_163
import com.wellevex.nosdk.channel.ChannelType.LOGIN_SNAP_CHAT
import com.wellevex.nosdk.channel.login.LoginChannel
import com.wellevex.nosdk.channel.login.impl.FacebookLogin
import com.wellevex.nosdk.channel.login.impl.GooglePlayLoginImpl
import com.wellevex.nosdk.channel.login.impl.GuestLoginChannel
import com.wellevex.nosdk.channel.login.impl.Wellevex163LoginChannel
import com.wellevex.nosdk.channel.login.impl.SnapChatLogin
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.constants.AgeGateTypes
import com.wellevex.nosdk.constants.AgeRatings
import com.wellevex.nosdk.constants.ErrorCodeMessages
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.data.database.DatabaseHolder
import com.wellevex.nosdk.data.database.table.PopBoxHistoryTable
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.net.SuspendNetApi
import com.wellevex.nosdk.utils.AgeGate
import com.wellevex.nosdk.utils.DeviceUtils2
import com.wellevex.nosdk.utils.ResourceUtils2
import com.wellevex.nosdk.utils.TipsDialog
import com.wellevex.nosdk.view.dialog.LoadingDialog
import com.wellevex.nosdk.view.dialog.LoginDialog
import com.wellevex.nosdk.view.dialog.PrivacyDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * 登录管理
 */

class LoginManager2(private val activity: Activity) {


    /**
     * Read only when there is no usable token, or token auto-login fails for a user the age gate
     * passes. GUEST_AUTO_LOGIN_MODE then goes to guest login, and any other value shows the login
     * dialog.
     */
    private var loginMode: LoginModeType = LoginModeType.PLATFORM_LOGIN_MODE

    /**
     * Replaced by each SDK login entry point, so results always go to the most recent caller;
     * loginWithCallback never touches it.
     */
    private var loginCallback: SdkLoginCallback? = null
    /**
     * Built once by getLoginCallbackImpl and handed to every channel's login call, so all channel
     * results funnel through the same handlers.
     */
    private var channelLoginCallback: LoginChannel.LoginListener? = null

    /**
     * Channel instances created on first use by getChannelLogin and then reused. Null means not
     * created yet, and logout and onActivityResult skip null ones.
     */
    private var guestLoginImpl: GuestLoginChannel? = null
    private var googleLoginImpl: GooglePlayLoginImpl? = null
    private var facebookLoginImpl: FacebookLogin? = null
    private var wellevex163LoginImpl: Wellevex163LoginChannel? = null
    private var snapChatLoginImpl: SnapChatLogin? = null

    /**
     * Set from the age gate result in login(callback) and cleared by guest auto mode, direct
     * channel login, transfer-code login, back press and cancelLoginDialog. While true,
     * authChannelLogin shows loading and onLoginFailed toasts and reopens the login view instead
     * of failing to the game.
     */
    private var loadingRequired = false
    /**
     * Created on first showLoading and reused for later shows; clearLoginViews drops it so the
     * next show builds a new one.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * A new dialog per showLoginView call. It is released on back press, after a successful login
     * dismisses it, and in clearLoginViews.
     */
    private var loginDialog: LoginDialog? = null

    /**
     * Pop boxes from the latest login response, keyed by box type. onLoginSuccess reads it and
     * completeLogin clears it, so it only lives between a server reply and completion.
     */
    private var popBoxMap: Map<Int, PopBoxBean>? = null

    /**
     * Headless fragment used by the fragment-based channels to receive activity results; see
     * initDelegateFragment.
     */
    private var delegateFragment: DelegateFragment? = null

    /**
     * Wrapper around the game's listener. It is attached to a channel only after a successful
     * token auto-login, in autoLogin.
     */
    private var authCancelCallback: LoginChannel.AuthCancelListener? = null

    /**
     * Privacy box waiting for the game's own view. onLoginSuccess sets it, completeLogin turns it
     * into user.privacyInfo, and userAgreePrivacy consumes it.
     */
    private var pendingPopBox: PopBoxBean? = null

    /**
     * Notified once the SDK privacy dialog is shown; the reject listener is notified when the user
     * confirms rejecting the privacy policy.
     */
    private var showPrivacyListener: OnSdkSingleCallback<Any?>? = null
    private var rejectPrivacyListener: OnSdkSingleCallback<Any?>? = null

    init {
        // Posted rather than run inline, so delegateFragment stays null until the UI thread runs
        // this post. A fragment-based channel created before that receives null.
        ThreadHelper.postUIThread { initDelegateFragment(activity) }
    }

    /**
     * 用户同意了隐私政策，保存弹框的状态
     */
    fun userAgreePrivacy() {
        // Meant for the game-defined privacy flow: completeLogin has already reported success, and
        // this call records the agreement. It returns without effect when no box is pending or no
        // current user is cached.
        LogUtils.d("Call userAgreePrivacy")
        val pendingPopBox = pendingPopBox
        if (pendingPopBox == null) {
            LogUtils.d("GameUsePrivacyBean is null.Has save privacy sate.")
            return
        }

        val currentUser = AppDataStore.getInstance().getCurrentUser()
        if (currentUser == null) {
            LogUtils.d("Cache user is null.")
            return
        }
        // Cleared before the work, so a second call returns at the first check instead of saving
        // and reporting the box twice.
        this.pendingPopBox = null
        // Allow-sell info is saved here because completeLogin skips it while a game-defined box is
        // pending.
        AllowSellUploader.saveUserInfo(currentUser.token, currentUser.loginChannel, currentUser.channelUserAccount)
        // Set before showPopBox so the history row stores forbidUploadAllowSell as 1 and the
        // report carries the same flag.
        pendingPopBox.setForbidUploadAllowSell(true)
        // The two-argument overload saves a history row, so the next login of this account finds
        // it and skips the privacy prompt.
        showPopBox(currentUser, pendingPopBox)
    }

    private fun loginWithChannel(channelType: ChannelType?) {
        // A null channel returns silently, with no callback and no loading change.
        if (channelType == null) {
            return
        }
        // Null covers both unsupported channels and a disabled channel not yet created. It is
        // reported as 10003, which with loadingRequired set becomes a toast and the login view
        // again.
        val loginChannel = getChannelLogin(channelType)
        if (loginChannel == null) {
            onLoginFailed(10003, "Unknown error.")
            LogUtils.e("不支持的渠道！")
            return
        }

        BiReporter.logSdkEventDefault("channel_login", EventParams.channelIdParams(channelType.getChannelId()))
        // Results arrive at the shared listener from getLoginCallbackImpl, not at a per-call
        // object.
        loginChannel.login(getLoginCallbackImpl())
    }

    private fun dismissLoading() {
        // Does nothing when no dialog was ever created, for example in silent mode.
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    private fun showLoading() {
        // In silent mode no loading dialog is ever created, so dismissLoading later finds nothing.
        if (GameConfig.isSilentMode) return
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
        }
        loadingDialog!!.show()
    }

    private fun showLoginView() {
        LogUtils.d("showLoginView")

        // Guest gets loading here because its result is already a server login. Third-party
        // channels only show loading later in authChannelLogin, and only when loadingRequired is
        // set.
        loginDialog = LoginDialog(activity) { type ->
            if (type == LOGIN_GUEST) {
                LogUtils.d("Login guest show loading.")
                showLoading()
            }
            loginWithChannel(type)
        }.also { loginDialog ->
            loginDialog.setOnBackPressedListener(object : LoginDialog.OnBackPressedListener {
                override fun onBackPressed() {
                    // Cleared before onLoginFailed so the cancel reaches the game. Trace: code
                    // 10004 is not 10000 and loadingRequired is now false, so
                    // loginCallback.onFailure(10004, msg) runs and the dialog is not reopened.
                    loadingRequired = false
                    val msg = ResourceUtils2.getString(R.string.n_sdk_login_cancel)
                    onLoginFailed(10004, msg)
                    LogUtils.d("用户取消登录")
                    //释放引用，方便GC回收
                    this@LoginManager2.loginDialog = null
                }
            })
        }
        // Non-null here because it was assigned just above.
        loginDialog!!.show()
    }

    /**
     * Returns the cached instance when present. The enable flag is read only when creating one, so
     * a Facebook instance made earlier by queryFacebookFriends is returned even with Facebook
     * login disabled. A disabled channel that was never created yields null.
     */
    private fun getChannelLogin(loginChannel: ChannelType?): LoginChannel? {

        when (loginChannel) {

            // Guest login has no enable flag and is built from the Activity itself.
            LOGIN_GUEST -> {
                if (guestLoginImpl == null) {
                    guestLoginImpl = GuestLoginChannel(activity)
                }
                return guestLoginImpl
            }

            LOGIN_GOOGLE_PLAY -> {
                if (googleLoginImpl == null) {
                    //如果没有开启渠道登录，提示异常，直接退出了
                    if (!GameConfig.isEnableGoogleLogin) {
                        LogUtils.e("没有开启谷歌登录")
                        return null
                    }
                    // Fragment-based channels get delegateFragment, which is null until the post
                    // from init has run.
                    googleLoginImpl = GooglePlayLoginImpl(delegateFragment)
                }
                return googleLoginImpl
            }

            LOGIN_FACE_BOOK -> {
                if (facebookLoginImpl == null) {
                    //如果没有开启渠道登录，提示异常，直接退出了
                    if (!GameConfig.isEnableFacebookLogin) {
                        LogUtils.e("没有开启Fb登录")
                        return null
                    }
                    facebookLoginImpl = FacebookLogin(delegateFragment)
                }
                return facebookLoginImpl
            }

            LOGIN_WELLEVEX_163 -> {
                if (wellevex163LoginImpl == null) {
                    //如果没有开启渠道登录，提示异常，直接退出了
                    if (!GameConfig.isEnableWellevex163Login) {
                        LogUtils.e("没有开启ExampleCo登录")
                        return null
                    }
                    wellevex163LoginImpl = Wellevex163LoginChannel(delegateFragment)
                }
                return wellevex163LoginImpl
            }

            LOGIN_SNAP_CHAT -> {
                if (snapChatLoginImpl == null) {
                    //如果没有开启渠道登录，提示异常，直接退出了
                    if (!GameConfig.isEnableSnapChatLogin) {
                        LogUtils.e("没有开启Bitmoji登录")
                        return null
                    }
                    // SnapChat is built from the Activity, not the fragment, and onActivityResult
                    // does not forward to it.
                    snapChatLoginImpl = SnapChatLogin(activity)
                }
                return snapChatLoginImpl
            }

            else -> LogUtils.e("不支持的渠道！")
        }

        // Reached for null input as well, since null falls into the else branch above.
        return null
    }

    /**
     * 展示登录成功之后的PopView
     *
     * @param user 用户
     */
    private fun showLoginSuccessPopView(user: User) {
        // Shows a top banner naming the logged-in account; silent mode skips it entirely.
        LogUtils.d("showLoginSuccessPopView")
        if (GameConfig.isSilentMode) {
            LogUtils.d("静默模式，不显示登录效果")
            return
        }

        //初始化windows
        val popupWindow = PopupWindow(activity)
        val popView = LayoutInflater.from(activity).inflate(R.layout.n_sdk_pop_view_login_success_tips, null)

        //设置渠道图标
        val channel = ChannelType.getChannel(user.loginChannel)
        // Zero means no icon is set, so guest and unknown channels keep whatever image the layout
        // defines.
        var channelIconRes = 0
        when (channel) {
            LOGIN_GOOGLE_PLAY -> channelIconRes = R.drawable.n_sdk_channel_google_icon
            LOGIN_FACE_BOOK -> channelIconRes = R.drawable.n_sdk_channel_facebook_icon
            LOGIN_WELLEVEX_163 -> channelIconRes = R.drawable.n_sdk_channel_wellevex_icon
            LOGIN_SNAP_CHAT -> channelIconRes = R.drawable.n_sdk_channel_snapchat_icon
            else -> {}
        }
        if (channelIconRes != 0) {
            val channelIcon = popView.findViewById<ImageView>(R.id.iv_channel_icon)
            channelIcon.setImageResource(channelIconRes)
        }
        val tvContent = popView.findViewById<TextView>(R.id.tv_content)
        // Guest users have an empty channelUserName, so the account id is shown instead, giving a
        // text like the "logged in as" string followed by the account id.
        val userName = if (user.loginChannel == LOGIN_GUEST.channelId) user.accountId else user.channelUserName
        tvContent.text = "${ResourceUtils2.getString(R.string.n_sdk_logged_in_as)} $userName"

        //设置popWindow
        popupWindow.contentView = popView
        // Fully transparent background, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.animationStyle = R.style.TopInAndOutStyle
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT

        var offsetY = 0
        // Example: a portrait Oppo or Vivo device with a notch gets offsetY equal to the status
        // bar height, pushing the banner below it. In landscape the offset stays 0.
        if (!DeviceUtils.isLandscape(activity) && DeviceUtils2.isOppoOrVivo() && NotchUtils.hasNotchInScreen(activity)) {
            offsetY = DeviceUtils.getStatusBarHeight(activity)
        }

        //显示位置
        popupWindow.showAtLocation(activity.window.decorView, Gravity.TOP, 0, offsetY)

        //使用定时关闭popView
        val decorView = activity.window.decorView
        // The only dismissal: the banner closes 2000 ms later through a post on the decor view.
        decorView.postDelayed({ popupWindow.dismiss() }, 2000L)
    }

    private fun getLoginCallbackImpl(): LoginChannel.LoginListener {

        // Created lazily once, so every channel and every login attempt shares this single object.
        if (channelLoginCallback == null) {
            channelLoginCallback = object : LoginChannel.LoginListener {
                override fun onLoginSuccess(channelType: ChannelType, data: Map<*, *>) {
                    BiReporter.logSdkEventDefault("channel_login_success", EventParams.channelIdParams(channelType.channelId))
                    // 授权数据里含有token，只输出字段名
                    LogUtils.d("Login Success： ${channelType.text}, ${data.keys}")
                    //游客登录，返回的token就是服务器登录的token了，其他渠道返回的是对应第三方授权的token，再用这个token去服务器登录
                    if (channelType == LOGIN_GUEST) {
                        //关闭loading
                        LogUtils.d("Guest login success, hide loading")
                        dismissLoading()

                        //统一就用自己的用户实体，里面有登录成功拿到的所有数据
                        val user = User()
                        // Guest data is a map whose values are cast to String; a missing key
                        // becomes an empty string. Its pop boxes come under "box_data", unlike the
                        // "box" key in server JSON.
                        user.accountId = data["user_id"] as String? ?: ""
                        user.globalId = data["global_id"] as String? ?: ""
                        user.userName = data["user_name"] as String? ?: ""
                        user.token = data["token"] as String? ?: ""

                        user.loginChannel = channelType.channelId
                        user.channelUserName = ""

                        // Set before onLoginSuccess, which reads it to decide on the privacy
                        // prompt.
                        popBoxMap = PopBoxBean.format(data["box_data"] as JSONArray?)

                        //记录当前账号的渠道
                        BiReporter.addCommonParam("channel", user.loginChannel)
                        // Common BI params, attached to events logged after this point.
                        BiReporter.addCommonParam("sdk_account_id", user.accountId)
                        BiReporter.addCommonParam("gid", user.globalId)
                        // Returns so guest results skip authChannelLogin, since the guest token is
                        // already the server token.
                        onLoginSuccess(user)
                        return
                    }
                    //第三方渠道登录，需要拿授权返回的Token再去登陆服务器
                    authChannelLogin(channelType.channelId, data)
                }

                override fun onLoginFailed(channelType: ChannelType, code: Int, msg: String) {
                    // Guest failures close the loading opened in showLoginView. Every failure then
                    // goes through the manager's onLoginFailed, which may toast and reopen the
                    // login view.
                    if (channelType == LOGIN_GUEST) {
                        LogUtils.d("Guest login success, hide loading")
                        dismissLoading()
                    }
                    BiReporter.logSdkEventDefault("channel_login_fail",
                            EventParams.channelResultParams(channelType.channelId, code, msg))
                    LogUtils.e("${channelType.text}: Login failure: code $code, msg = $msg")
                    onLoginFailed(code, msg)
                }
            }
        }
        return channelLoginCallback!!
    }

    private fun initDelegateFragment(activity: Activity) {
        // Activity results received by the fragment are passed to onActivityResult, which forwards
        // them to the channels that need them.
        val fragment = DelegateFragment()
        delegateFragment = fragment

        delegateFragment!!.setOnActivityResultListener { requestCode, resultCode, data ->
            onActivityResult(requestCode, resultCode, data)
        }
        val fm = activity.fragmentManager
        // commitAllowingStateLoss lets the add go through even after the Activity saved its state.
        // executePendingTransactions attaches the fragment right away instead of on a later frame.
        fm.beginTransaction().add(fragment, "Delegate").commitAllowingStateLoss()
        fm.executePendingTransactions()
    }

    fun logout() {
        // Sets the omni logout flag, which onLoginSuccess clears again. Only channels already
        // created are logged out, and this method leaves the stored token and cached user alone.
        AppDataStore.getInstance().setOmniLogoutStatus(true)
        facebookLoginImpl?.logout(null)
        googleLoginImpl?.logout(null)
        snapChatLoginImpl?.logout { this.onSnapChatLogout() }
        if (GameConfig.debug) {
            DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.LOGIN_INIT, "登出")
        }
    }

    private fun onSnapChatLogout() {
        LogUtils.d("SnapChat logout callback.")
    }

    private fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only Facebook and the 163 channel receive results here; Google and SnapChat are not
        // forwarded.
        facebookLoginImpl?.onActivityResult(requestCode, resultCode, data)
        wellevex163LoginImpl?.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * 设置登录模式，没有token时：
     * 1、GUEST_AUTO_LOGIN_MODE，直接进入游客登录；
     * 2、其他模式，弹出登录界面，默认为PLATFORM_LOGIN_MODE
     *
     * @param mLoginMode 为null时不修改
     */
    fun setLoginMode(mLoginMode: LoginModeType?) {
        LogUtils.d("setLoginMode, loginMode = $mLoginMode")
        // A null mode leaves the current mode unchanged.
        if (mLoginMode != null) {
            loginMode = mLoginMode
        }
    }

    /**
     * 设置渠道授权取消的监听，只在第一次设置时生效
     */
    fun setAuthCancelListener(listener: OnLoginChannelAuthCancelListener) {
        // Only the first call installs a wrapper; later listeners are ignored for the life of this
        // manager.
        if (authCancelCallback == null) {
            authCancelCallback = object : LoginChannel.AuthCancelListener {
                override fun onAuthCancel(channelType: ChannelType, code: Int, msg: String?) {
                    listener.onAuthCancel(channelType, code, msg!!)
                }
            }
        }
    }

    /**
     * 登录, 弹出登录页面的Api
     */
    fun login(callback: SdkLoginCallback) {
        // Checked before storing the callback, so a finishing Activity fails fast without changing
        // loginCallback.
        if (activity.isFinishing) {
            callback.onFailure(10000, "Game MainActivity has already finish!")
            return
        }
        this.loginCallback = callback

        // Runs on the main thread because the age gate check suspends and the later steps show
        // dialogs.
        GlobalScope.launch(Dispatchers.Main) {
            // As the branches below use it, false means the user may only log in as guest. The
            // same value sets loadingRequired, so an under-age user's failures go straight to the
            // game.
            val checkTo18YearOldState = AgeGate.checkAgeGateAsync(activity)
            loadingRequired = checkTo18YearOldState

            //1. 优先使用token自动登录
            val token = AppDataStore.getInstance().token
            if (!token.isNullOrEmpty()) {
                LogUtils.d("token不为空，直接用token进行登录")
                val lastPlatformId = AppDataStore.getInstance().lastLoginChannelId
                // An unknown stored channel id gives null here, and a null channel is treated as
                // not needing login, so it goes to token auto-login.
                val loginChannel = getChannelLogin(ChannelType.getChannel(lastPlatformId))
                //说明登录渠道，需要使用上次的渠道登录
                if (loginChannel?.needsLogin() == true) {
                    loginWithChannel(ChannelType.getChannel(lastPlatformId))
                } else {
                    //否则用上次的渠道的Token正常逻辑自动登录
                    autoLogin(token, lastPlatformId) { errorCode: Int, errorMsg: String ->
                        //用戶未成年只能用遊客登入
                        if (!checkTo18YearOldState) {
                            LogUtils.d("用户未成年，只能用游客登录")
                            loginWithChannel(LOGIN_GUEST)
                        } else {
                            //用戶已成年，且設定了自動登入遊客模式
                            if (loginMode == LoginModeType.GUEST_AUTO_LOGIN_MODE) {
                                // Cleared so a failed guest auto-login reports to the game instead
                                // of toasting and opening the login view.
                                loadingRequired = false
                                loginWithChannel(LOGIN_GUEST)
                            } else {
                                //activity finish的时候直接返回登录失败
                                if (activity.isFinishing) {
                                    onLoginFailed(10000,
                                            "Activity is null or finishing!")
                                    return@autoLogin
                                }
                                //网络错误的情况下，弹出网络重试弹窗
                                if (errorCode == 10006) {
                                    // Cancel shows the login view. Retry calls login(callback)
                                    // again, rerunning the age gate and the token check, and the
                                    // token is still stored because autoLogin keeps it on 10006.
                                    showNetworkErrorDialog(activity, { showLoginView() }, { login(callback) })
                                } else {
                                    showLoginView()
                                }
                            }
                        }
                    }
                }
                //直接退出了
                return@launch
            }

            //2. 没有token了，根据年龄门和登录模式选取不同的登录逻辑
            LogUtils.d("token 失效或不存在")
            //用戶未成年只能用遊客登入
            if (!checkTo18YearOldState) {
                LogUtils.d("用户未成年，只能用游客登录")
                // Same branching as the token-failure handler, minus the network retry, because no
                // request was made.
                loginWithChannel(LOGIN_GUEST)
            } else {
                //用戶已成年，且設定了自動登入遊客模式
                if (loginMode == LoginModeType.GUEST_AUTO_LOGIN_MODE) {
                    loadingRequired = false
                    loginWithChannel(LOGIN_GUEST)
                } else {
                    //直接退出了
                    if (activity.isFinishing) {
                        onLoginFailed(10000, "Activity is null or finishing!")
                        return@launch
                    }
                    showLoginView()
                }
            }
        }
    }

    /**
     * 不弹出登录页面，直接使用渠道登录的Api
     */
    fun login(channelType: ChannelType?, callback: SdkLoginCallback) {
        if (channelType == null) {
            // Fails without storing the callback, so earlier login callers are not affected.
            callback.onFailure(10000, "ChannelType is null.")
            return
        }
        if (activity.isFinishing) {
            callback.onFailure(10000, "Game MainActivity has already finish!")
            return
        }
        // False here, so any failure goes directly to the callback with no toast and no login
        // view.
        loadingRequired = false
        loginCallback = callback

        var isTokenAutoLogin = false

        //如果登录渠道未记录或者和请求登录的渠道不是同一个，直接用当前请求的渠道登录
        val lastPlatformId = AppDataStore.getInstance().lastLoginChannelId
        val token = AppDataStore.getInstance().token
        //如果token为空，直接走渠道登录逻辑
        if (!TextUtils.isEmpty(token)) {
            // Token auto-login is tried only when a token exists and the last channel equals the
            // requested one. Example: last channel Google, Facebook requested, so it goes straight
            // to Facebook login even with a token.
            if (lastPlatformId == channelType.channelId) {
                //如果是第三方渠道登录，但是不需要登录了，那还是走token自动登录吧
                val loginChannel = getChannelLogin(ChannelType.getChannel(lastPlatformId))
                // A channel that cannot be created, such as a disabled one, still counts as
                // auto-login.
                isTokenAutoLogin = if (loginChannel != null) !loginChannel.needsLogin() else true
            }
        }

        if (isTokenAutoLogin) {
            LogUtils.d("token不为空，且最后一次的登录渠道和当前登录渠道是同一个，所以尝试用token登录")
            // The token is non-null here because isTokenAutoLogin is only set inside the non-empty
            // check.
            autoLogin(token!!, lastPlatformId) { errorCode: Int, errorMsg: String ->
                LogUtils.d("Token自动登录失败，使用渠道登录, code = $errorCode, msg = $errorMsg")
                // Code 200005 ends the attempt. Any other error, such as 10006, falls back to the
                // requested channel's own login.
                if (errorCode == 200005) {
                    LogUtils.d("账号被删除了，token登录失败，直接回调登录失败")
                    onLoginFailed(200005, errorMsg)
                } else {
                    //其他的错误，还是继续使用渠道进行登录
                    loginWithChannel(channelType)
                }
            }
            return
        }
        LogUtils.d("token为空，或者最后一次登录的渠道和当前渠道不是同一个，直接调用渠道登录")
        loginWithChannel(channelType)
    }

    private fun saveUserInfo(user: User) {
        // Overwrites the stored token and profile. autoLogin later builds the User from these
        // values, so they must match the account just logged in.
        AppDataStore.getInstance().token = user.token
        AppDataStore.getInstance().lastLoginChannelId = user.loginChannel
        AppDataStore.getInstance().currentUser = user
        AppDataStore.getInstance().lastLoginChannelUserName = user.channelUserName
        AppDataStore.getInstance().lastLoginChannelUserFirstName = user.channelUserFirstName
        AppDataStore.getInstance().lastLoginChannelUserLastName = user.channelUserLastName
        AppDataStore.getInstance().lastLoginChannelUserIconUrl = user.channelUserIconUrl
        AppDataStore.getInstance().lastLoginChannelUserId = user.channelUserId
        AppDataStore.getInstance().lastLoginChannelUserAccount = user.channelUserAccount

        // Global id stored alongside the rest of the user data.
        AppDataStore.getInstance().setSdkGlobalId(user.globalId)

        //记录上次登录的账号的Id
        AppDataStore.getInstance().lastLoginSuccessUserId = user.accountId

        //记录当前登录GuestId和成功的accountId
        if (user.loginChannel == LOGIN_GUEST.channelId) {
            LogUtils.d("Save the GuestID[" + AppDataStore.getInstance().lastLoginGuestId + "] with accountId[" + user.accountId + "]")
            // Maps the guest id to its account under the key "GuestID-" plus the guest id, so a
            // later channel login can detect that it resolved to the same account.
            SpUtils.putString(activity, "GuestID-" + AppDataStore.getInstance().lastLoginGuestId, user.accountId)
        } else {
            val guestId = AppDataStore.getInstance().lastLoginGuestId
            val accountId = SpUtils.getString(activity, "GuestID-$guestId")
            // Example: guest id g1 once logged in as account A; a Google login that also returns
            // account A clears both stored guest ids and removes the key "GuestID-g1".
            if (accountId == user.accountId) {
                val curAccountId = user.accountId
                val channel = ChannelType.getChannel(user.loginChannel)
                val channelAccountId = user.channelUserAccount
                LogUtils.d("The guestId[$guestId]'s accountId[$curAccountId] equal to channel[$channel-$channelAccountId]")
                LogUtils.d("Remove the guestId[$guestId]")

                //删除当前的游客账号信息
                AppDataStore.getInstance().guestId = ""
                AppDataStore.getInstance().lastLoginGuestId = ""
                SpUtils.remove(activity, "GuestID-$guestId")
            }
        }
    }

    /**
     * 使用转移码进行登录
     */
    fun loginWithTransferCode(transferCode: String?, callback: SdkLoginCallback) {
        // Null, empty or whitespace-only codes fail with 10025 before any request.
        if (transferCode.isNullOrBlank()) {
            callback.onFailure(10025, "TransferCode is null.")
            return
        }
        // Cleared so later failures in this flow go straight to the callback.
        loadingRequired = false
        loginCallback = callback
        GlobalScope.launch(Dispatchers.Main) {
            // The transfer code travels through the age-gate submit together with the stored age
            // selection and the guest id.
            val guestId = GuestLoginChannel.fetchGuestId()
            //调用通用接口
            val result = SuspendNetApi.submitAgeGate(AppDataStore.getInstance().ageGateSelectedInfo, guestId, transferCode)
            if (!result.success) {
                // Calls the callback directly rather than onLoginFailed, so no toast or login view
                // follows a rejected code.
                loginCallback?.onFailure(result.code, result.message ?: "")
                return@launch
            }

            // optString returns an empty string for a missing key; only a null data object leaves
            // these fields null.
            val data: JSONObject? = result.data as JSONObject?
            //统一就用自己的用户实体，里面有登录成功拿到的所有数据
            val user = User()
            user.accountId = data?.optString("aid")
            user.globalId = data?.optString("gid")
            user.token = data?.optString("noToken")
            user.userName = data?.optString("uname")
            user.loginChannel = 0
            user.channelUserName = ""
            // Server responses carry pop boxes under "box".
            popBoxMap = PopBoxBean.format(data?.optJSONArray("box"))

            //记录当前账号的渠道
            BiReporter.addCommonParam("channel", user.loginChannel)
            BiReporter.addCommonParam("sdk_account_id", user.accountId)
            BiReporter.addCommonParam("gid", user.globalId)

            onLoginSuccess(user)
        }
    }

    /**
     * 渠道验证Token
     *
     * @param channelId --> 渠道Id
     * @param authData --> 授权返回的参数
     */
    private fun authChannelLogin(channelId: Int, authData: Map<*, *>) {
        BiReporter.logSdkEventDefault("auth_channel", EventParams.channelIdParams(channelId))
        // Loading is shown only when loadingRequired is set; dismissLoading runs on both results
        // and does nothing if none is shown.
        if (loadingRequired) {
            LogUtils.d("showing login dialog, auth channel token, need show loading view")
            showLoading()
        }
        val userId = authData["user_id"] as String? ?: ""
        // The server checks the channel's token. The channel user id from the auth data is both
        // sent and stored as channelUserId.
        SdkApi.authChannelToken(channelId, userId, authData["token"].toString(), AppDataStore.getInstance().ageGateSelectedInfo, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                dismissLoading()
                //统一就用自己的用户实体，里面有登录成功拿到的所有数据
                val user = User()
                user.token = data?.optString("noToken")
                user.accountId = data?.optString("aid")
                user.userName = data?.optString("uname")
                user.loginChannel = channelId
                // Channel profile fields come from the auth map, while token, account and global
                // ids come from the server reply.
                user.channelUserName = authData["user_name"] as String? ?: ""
                user.channelUserIconUrl = authData["user_icon_url"] as String? ?: ""
                user.channelUserFirstName = authData["user_first_name"] as String? ?: ""
                user.channelUserLastName = authData["user_last_name"] as String? ?: ""
                user.channelUserId = userId
                user.channelUserAccount = authData["user_account"] as String? ?: ""
                user.globalId = data?.optString("gid")

                //记录当前账号的渠道
                BiReporter.addCommonParam("channel", user.loginChannel)
                BiReporter.addCommonParam("sdk_account_id", user.accountId)
                BiReporter.addCommonParam("gid", user.globalId)
                BiReporter.logSdkEventDefault("auth_channel_success", EventParams.channelIdParams(channelId))

                popBoxMap = PopBoxBean.format(data?.optJSONArray("box"))

                onLoginSuccess(user)
            }

            // Goes through onLoginFailed, so with loadingRequired set the user sees a toast and
            // the login view again.
            override fun onFailure(code: Int, msg: String) {
                BiReporter.logSdkEventDefault("auth_channel_fail",
                        EventParams.channelResultParams(channelId, code, msg))
                dismissLoading()
                LogUtils.d("验证token： code = $code, msg = $msg")
                LogUtils.e("渠道登录验证token失败：" + ErrorCodeMessages.getErrorMessage(code, msg))
                onLoginFailed(code, msg)
            }
        })
    }

    /**
     * 登陆成功的所有方法汇总
     */
    private fun onLoginSuccess(user: User) {
        //默认设置为false，只用于OmniLogout的方法里面
        AppDataStore.getInstance().setOmniLogoutStatus(false)

        //隐藏登录窗口
        if (loginDialog != null) {
            // Only a showing dialog is dismissed and released; a dialog that is no longer showing
            // keeps its reference.
            val loginDialog = loginDialog!!
            if (loginDialog.isShowing) {
                loginDialog.dismiss()
                //释放引用，方便GC回收
                this.loginDialog = null
            }
        }

        //使用PP的回调
        val finalCallbackRunnable = Runnable { this.completeLogin(user) }
        // Reset before choosing, so a box pending from an earlier login cannot reach this one. A
        // box is prompted only when the map has the EULA and privacy type and its isExist() is
        // false.
        pendingPopBox = null
        val gameUsePopBox = popBoxMap?.get(PopBoxBean.TYPE_EULA_AND_PRIVACY)
        // Example: a box with isExist() true, or no box at all, gives null here, and login
        // completes at once.
        val normalPopBox = if (gameUsePopBox != null && !gameUsePopBox.isExist()) gameUsePopBox else null
        //有弹框时，其余的登录处理在点击同意之后才进行
        if (normalPopBox != null) {
            // Runs on the main thread because the database query suspends and dialogs may follow.
            GlobalScope.launch(Dispatchers.Main) {
                LogUtils.d("Show pp dialog.")
                //从数据库查询是否需展示
                val popBoxHistoryDao = DatabaseHolder.database?.popBoxHistoryDao()
                // History is keyed by account, box type, subtype and version, so a new version
                // finds no row and prompts again.
                val history = popBoxHistoryDao?.findPopBoxHistory(user.accountId, normalPopBox.boxType, normalPopBox.subType, normalPopBox.version)
                if (history != null) {
                    // The stored 1 or 0 becomes the forbid flag again. The history overload with
                    // false skips a duplicate row but still reports the box.
                    normalPopBox.isForbidUploadAllowSell = history.forbidUploadAllowSell == 1
                    LogUtils.d("This user(${user.accountId}) had click the popBox. $history")
                    showPopBox(user, normalPopBox, false)
                    finalCallbackRunnable.run()
                } else {
                    //游戏自定义隐私弹框
                    if (GameConfig.useGameDefinePrivacy) {
                        LogUtils.d("Game open define privacy, use game privacy view.")
                        // The game shows its own view. Login completes now, with privacyInfo built
                        // from this box, and the game later calls userAgreePrivacy.
                        pendingPopBox = normalPopBox
                        finalCallbackRunnable.run()
                    } else {
                        LogUtils.d("Use sdk privacy view.")
                        //先弹框
                        val privacyDialog = PrivacyDialog(activity)
                        //台湾有需要单独处理:强制使用【原有结构】弹框
                        val popBoxBeanFormat: PopBoxBean = if (GameConfig.isTaiWanSdk) {
                            LogUtils.d("It's TaiWanSdk, change the popBoxBean subType => SUB_TYPE_PRIVACY_NORMAL")
                            PopBoxBean().apply {
                                this.boxType = normalPopBox.boxType
                                this.version = normalPopBox.version
                                this.isExist = normalPopBox.isExist
                                this.subType = PopBoxBean.SUB_TYPE_PRIVACY_NORMAL
                                this.showMailAllow = normalPopBox.showMailAllow
                                this.defaultMailAllow = normalPopBox.defaultMailAllow
                                this.isForbidUploadAllowSell = normalPopBox.isForbidUploadAllowSell
                                this.url_1 = normalPopBox.url_1
                                this.url_2 = normalPopBox.url_2
                                this.showRejectButtonSwitch = normalPopBox.showRejectButtonSwitch
                            }
                        } else normalPopBox
                        privacyDialog.setPopBoxBean(popBoxBeanFormat)
                        // Holds the default before the dialog, since onAgree overwrites
                        // normalPopBox's mail values and the reports need the prior one.
                        var oldMailAllow = normalPopBox.defaultMailAllow
                        privacyDialog.setOnAgreePrivacyListener(PrivacyAgreeListener(normalPopBox, oldMailAllow, user, finalCallbackRunnable))

                        //设置拒绝按钮的回调
                        privacyDialog.setOnRejectCallback({ this@LoginManager2.showRejectPrivacyDialog() })
                        BiReporter.logSdkEventDefault("privacy_start", EventParams.privacyPopBoxParams(normalPopBox))
                        privacyDialog.show()
                        //通知游戏隐私弹框已显示
                        if (showPrivacyListener != null) {
                            // Sent after show(), so the game learns the dialog is visible.
                            showPrivacyListener!!.onCallback(null)
                        }
                    }
                }
            }

        } else {
            LogUtils.d("Not show pp dialog.")
            // No box to show, so login completes synchronously here.
            finalCallbackRunnable.run()
        }
        if (GameConfig.debug) {
            // In the pop box case this is logged before the user has answered, because that work
            // runs in the coroutine.
            DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.LOGIN_INIT, "true")
        }
    }

    private inner class PrivacyAgreeListener(private val normalPopBox: PopBoxBean,
                                             private val oldMailAllow: Int,
                                             private val user: User,
                                             private val finalCallbackRunnable: Runnable) : OnAgreePrivacyListener {
        override fun onAgree(boxBean: PopBoxBean?) {
            // Takes the dialog's mail choices, using 0 when the dialog passes a null bean.
            normalPopBox.setShowMailAllow(boxBean?.showMailAllow ?: 0)
            normalPopBox.setDefaultMailAllow(boxBean?.defaultMailAllow ?: 0)

            //判断是否是预成年
            val selectedInfo = AppDataStore.getInstance().ageGateSelectedInfo
            // Users of the prepare-adult type get a second dialog that cannot be cancelled. The
            // reported click codes are 1 for a direct agree, 2 for confirm and 3 for no thanks.
            if (selectedInfo != null && selectedInfo.getType() == AgeGateTypes.TYPE_PREPARE_ADULT) {
                LogUtils.d("是预成年，需要进行二次弹框")
                AlertDialog.Builder(activity, R.style.NosdkTipsDialogTheme)
                        .setMessage("Under CCPA, please double confirm that you agree your info will be processed by ExampleCo and third parties for analytic and advertising purpose.")
                        .setNegativeButton("No thanks") { dialog: DialogInterface, which: Int ->
                            BiReporter.logSdkEventDefault("privacy_end", EventParams.privacyClickParams(normalPopBox, 3, oldMailAllow))
                            dialog.dismiss()
                            LogUtils.d("年龄状态不改变")
                            // The age type stays as it was, but the box is still saved and login
                            // completes.
                            showPopBox(user, normalPopBox)
                            finalCallbackRunnable.run()
                        }
                        .setPositiveButton("Confirm") { dialog: DialogInterface, which: Int ->
                            BiReporter.logSdkEventDefault("privacy_end", EventParams.privacyClickParams(normalPopBox, 2, oldMailAllow))
                            dialog.dismiss()
                            LogUtils.d("年龄状态改成成年")
                            // Saved before completion, so checkAgeGate in completeLogin sees an
                            // adult and uploadAgeGate no longer queries.
                            selectedInfo.setType(AgeGateTypes.TYPE_ADULT)
                            AppDataStore.getInstance().ageGateSelectedInfo = selectedInfo
                            showPopBox(user, normalPopBox)
                            finalCallbackRunnable.run()
                        }
                        .setCancelable(false)
                        .show()
                return
            }
            //不是预成年
            BiReporter.logSdkEventDefault("privacy_end", EventParams.privacyClickParams(normalPopBox, 1, oldMailAllow))
            LogUtils.d("不是预成年，不需要进行二次弹框")
            showPopBox(user, normalPopBox)
            finalCallbackRunnable.run()
        }
    }

    /**
     * 完成登录处理，此时已经处理过PP了
     *
     * @param user
     */
    private fun completeLogin(user: User) {
        // Steps run in this order: clear boxes, persist the user, show the banner, sync the age
        // gate, settle privacy or allow-sell data, call the game, then notify the other managers.
        popBoxMap = null

        //保存登录成功信息到本地
        saveUserInfo(user)

        //展示登录效果
        showLoginSuccessPopView(user)

        //处理年龄门的数据
        checkAgeGate(user)

        val gameUsePrivacyBean = pendingPopBox
        // privacyInfo is only filled when the game-defined flow left a pending box. JSON errors
        // are printed and the user is still passed on.
        if (GameConfig.useGameDefinePrivacy && gameUsePrivacyBean != null) {
            LogUtils.d("Login success, use game define privacy and the gameUsePrivacyBean is not null.")
            //拼接GameUsePrivacy的信息
            try {
                val gameUsePrivacyInfo = JSONObject()
                gameUsePrivacyInfo.put("subType", gameUsePrivacyBean.subType)
                gameUsePrivacyInfo.put("version", gameUsePrivacyBean.version)
                gameUsePrivacyInfo.put("url", gameUsePrivacyBean.url_1)
                gameUsePrivacyInfo.put("url2", gameUsePrivacyBean.url_2)
                gameUsePrivacyInfo.put("showMailAllow", gameUsePrivacyBean.showMailAllow)
                gameUsePrivacyInfo.put("defaultMailAllow", gameUsePrivacyBean.defaultMailAllow)
                gameUsePrivacyInfo.put("rejectSwitch", gameUsePrivacyBean.showRejectButtonSwitch)
                user.privacyInfo = gameUsePrivacyInfo.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            //检查其中是否有allowSell的数据需要保存
            AllowSellUploader.saveUserInfo(user.token, user.loginChannel, user.channelUserAccount)
        }
        // The game is told before the web store and link managers update.
        loginCallback?.onSuccess(user)

        WebStoreManager.resumeWebStoreAuth(activity)
        ChannelLinkManager.dataChanged = true
        AllowSellUploader.restoreCachedAllowSellState(activity.applicationContext, user)
    }

    private fun autoLogin(token: String, channelId: Int, callback: (Int, String) -> Unit) {
        // Handles success itself through onLoginSuccess, and hands failures to the caller's lambda
        // with the server code and message.
        BiReporter.logSdkEventDefault("auto_login", EventParams.channelIdParams(channelId))
        LogUtils.d("LastLoginPlatform is ${ChannelType.getChannelText(channelId)}")
        SdkApi.tokenLogin(channelId, token, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                // Stored before onLoginSuccess, which reads it.
                popBoxMap = PopBoxBean.format(data?.optJSONArray("box"))

                //统一就用自己的用户实体，里面有登录成功拿到的所有数据
                val user = User()
                // Falls back to the old token only when data is null; a missing key gives an empty
                // string instead.
                user.token = data?.optString("noToken") ?: token
                user.accountId = data?.optString("aid")
                user.globalId = data?.optString("gid")
                user.userName = data?.optString("uname")
                user.loginChannel = channelId
                // Channel profile fields come from the last stored values, and guests get an empty
                // channel name.
                user.channelUserId = AppDataStore.getInstance().lastLoginChannelUserId
                user.channelUserAccount = AppDataStore.getInstance().lastLoginChannelUserAccount
                user.channelUserName = if (channelId != LOGIN_GUEST.channelId) AppDataStore.getInstance().lastLoginChannelUserName else ""
                user.channelUserFirstName = AppDataStore.getInstance().lastLoginChannelUserFirstName
                user.channelUserLastName = AppDataStore.getInstance().lastLoginChannelUserLastName
                user.channelUserIconUrl = AppDataStore.getInstance().lastLoginChannelUserIconUrl

                //记录当前账号的渠道
                BiReporter.addCommonParam("channel", user.loginChannel)
                BiReporter.addCommonParam("sdk_account_id", user.accountId)
                BiReporter.addCommonParam("gid", user.globalId)
                BiReporter.logSdkEventDefault("auto_login_success", EventParams.channelIdParams(channelId))

                // Login completes before the channel profile refresh below, so refreshed values
                // only reach later logins through the store.
                onLoginSuccess(user)

                //设置授权取消的监听
                val channelLogin = getChannelLogin(ChannelType.getChannel(channelId))
                val listener = authCancelCallback
                if (listener != null && channelLogin != null) {
                    // The game's auth-cancel listener is attached only on this path, and only to a
                    // channel that can be created.
                    channelLogin.setAuthCancelListener(listener)
                }

                //同步刷新用户信息
                channelLogin?.getUserInfo { result ->
                    LogUtils.d("Update channel user info. $result")
                    // Each field is overwritten only when present, so missing keys keep the stored
                    // value.
                    if (result != null) {
                        var value = result["user_name"] as String?
                        if (value != null) AppDataStore.getInstance().lastLoginChannelUserName = value

                        value = result["user_first_name"] as String?
                        if (value != null) AppDataStore.getInstance().lastLoginChannelUserFirstName = value

                        value = result["user_last_name"] as String?
                        if (value != null) AppDataStore.getInstance().lastLoginChannelUserLastName = value

                        value = result["user_icon_url"] as String?
                        if (value != null) AppDataStore.getInstance().lastLoginChannelUserIconUrl = value
                    }
                }
            }

            override fun onFailure(code: Int, msg: String) {
                LogUtils.e("自动登录失败：code = $code, msg = $msg")
                var reporterErrorMsg = msg
                //网络问题，不用把保存的账号信息抹掉，下次请求还是可以继续验证
                if (code == 10006) {
                    LogUtils.d("网络层出现的错误，不清空缓存，如果下次登录还可以自动登录")
                    reporterErrorMsg = "Network error."
                } else {
                    //不是网络层出现的错误，业务错误，服务器返回的错误，清空登录缓存
                    LogUtils.d("不是网络层出现的错误，业务错误，服务器返回的错误，清空登录缓存")
                    AppDataStore.getInstance().token = ""
                }
                BiReporter.logSdkEventDefault("auto_login_fail",
                        EventParams.channelResultParams(channelId, code, reporterErrorMsg))
                callback(code, msg)
            }
        })
    }

    /**
     * 保存并上报PopBox记录
     *
     * @param user
     * @param bean
     */
    private fun showPopBox(user: User, bean: PopBoxBean) {
        // Default overload: saves a history row and reports the box.
        showPopBox(user, bean, true)
    }

    /**
     * A history row is saved unless told otherwise, and the box is always reported to the server
     * through a ScheduledRunnable.
     */
    private fun showPopBox(user: User, bean: PopBoxBean, saveBoxHistoryToDb: Boolean) {
        if (saveBoxHistoryToDb) {
            // launch without a dispatcher runs on Dispatchers.Default, keeping the database insert
            // off the main thread.
            GlobalScope.launch {
                //保存本地的弹框记录
                val table = PopBoxHistoryTable()
                table.accountId = user.accountId
                table.boxType = bean.boxType
                table.boxSubType = bean.subType
                table.boxVersion = bean.version
                table.showMailAllow = bean.showMailAllow
                table.defaultMailAllow = bean.defaultMailAllow
                // Stored as 1 or 0; onLoginSuccess turns it back into a boolean by comparing with
                // 1.
                table.forbidUploadAllowSell = if (bean.isForbidUploadAllowSell()) 1 else 0
                //插入数据
                val popBoxHistoryDao = DatabaseHolder.database?.popBoxHistoryDao()
                val insertId = popBoxHistoryDao?.insertPopBoxHistory(table)
                LogUtils.d("Insert the popBox history: $insertId")
            }
        }

        //上报PopBox记录，失败后按递增间隔重试
        ScheduledRunnable.Builder()
                .setBaseScheduledTime(1f)
                .setScheduledMultiple(2f)
                .setMaxScheduledTime(120)
                .setTimeUnit(TimeUnit.SECONDS)
                .setRunnable(PopBoxReportTask(user, bean))
                .build()
                .run()

    }

    private fun uploadAgeGate(user: User) {
        // Only queries, never uploads. It runs for under-age and prepare-adult selections, and the
        // query may raise the stored type to adult.
        val selectedInfo = AppDataStore.getInstance().ageGateSelectedInfo
        if (selectedInfo != null && (selectedInfo.getType() == AgeGateTypes.TYPE_UNDER_AGE || selectedInfo.getType() == AgeGateTypes.TYPE_PREPARE_ADULT)) {
            //查询下年龄信息
            SdkApi.queryAgeInfo(user.token, AgeGateQueryCallback(selectedInfo))
        }
    }

    //region age info
    private fun checkAgeGate(user: User) {
        //1. 判断这个账号是否上传过年龄门的信息
        val hadUploaded = AppDataStore.getInstance().hasUploadedAgeInfo(user.accountId)
        //已经上传过年龄门状态了，就不需要再上传了
        if (hadUploaded) {
            LogUtils.d("该账号已经上传过年龄状态了，不需要再上传")
            // Already uploaded, so only the query for young selections runs.
            uploadAgeGate(user)
        } else {
            LogUtils.d("该账号需要上传年龄状态")
            //2、如果没有上传过，继续获取本地有没有年龄数据
            var selectInfo = AppDataStore.getInstance().ageGateSelectedInfo
            // The placeholder holds the UNKNOWN type and is not written to the store.
            if (selectInfo == null) {
                LogUtils.e("本地没有年龄数据，传给服务器为UNKNOWN状态")
                selectInfo = AgeGateItem()
                selectInfo.setType(AgeGateTypes.TYPE_UNKNOWN)
            }
            //3、上传年龄信息
            SdkApi.saveAgeInfo(user.token, selectInfo, AgeUploadCallback(user))
        }
    }

    /**
     * Success marks the account so later logins skip the upload. Failure leaves it unmarked, so
     * the next login uploads again.
     */
    private class AgeUploadCallback(private val user: User) : SdkApi.ApiCallback {
        override fun onSuccess2(data: JSONObject?) {
            LogUtils.d("上传年龄信息成功，本地记录下来")
            AppDataStore.getInstance().addHadUploadAgeInfoAccount(user.accountId)
        }

        override fun onFailure(code: Int, msg: String) {
            LogUtils.e("上传年龄信息失败，下次有登录再上传$msg")
        }
    }

    /**
     * Only a true isAdult changes anything; false, a missing key or null data leave the stored
     * item unchanged.
     */
    private class AgeGateQueryCallback(private val item: AgeGateItem) : SdkApi.ApiCallback {
        override fun onSuccess2(data: JSONObject?) {
            LogUtils.d("查询年龄信息成功，本地记录下来")
            try {
                val isAdult = data?.optBoolean("isAdult")
                if (isAdult == true) {
                    item.setAge(data?.optString("age"))
                    item.setType(AgeGateTypes.TYPE_ADULT)
                    item.setAgeRating(AgeRatings.AGE_RATING_MA)
                    // Updates the same object taken from the store and writes it back, so the
                    // upgrade outlives this login.
                    AppDataStore.getInstance().ageGateSelectedInfo = item
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(code: Int, msg: String?) {
            LogUtils.e("查询年龄信息失败，下次登录再判断$msg")
        }
    }
    //endregion

    /**
     * 登录失败的调用
     *
     * @param code
     * @param msg
     */
    private fun onLoginFailed(code: Int, msg: String) {

        // code == 10000: 直接回调登录失败
        if (code == 10000) {
            // Code 10000 always goes straight to the game, even when loadingRequired would
            // otherwise reopen the login view.
            loginCallback?.onFailure(code, msg)
        } else if (loadingRequired) {
            //需要展示Toast提示错误信息和登录窗口
            var toast: String? = null
            // 10004 shows no toast, 10006 shows the network message, 500001 the limit message, and
            // any other code the generic failure text.
            when (code) {
                10004 -> {
                }

                10006 -> toast = getString2(R.string.n_sdk_network_error)

                500001 -> toast = getString2(R.string.n_sdk_limit_login_service_tips)

                else -> {
                    toast = getString2(R.string.n_sdk_login_fail)
                }
            }
            if (toast != null) {
                ToastUtils.showToast(activity, toast)
            }
            // A showing dialog brings its channel buttons back. Otherwise the login view is
            // opened again so the user can pick another channel.
            if (loginDialog != null) {
                // animateIn is used for a dialog that is still showing; otherwise a new dialog is
                // built.
                if (loginDialog!!.isShowing) {
                    loginDialog!!.animateIn()
                } else {
                    showLoginView()
                }
            } else {
                showLoginView()
            }

        } else {
            //登录失败，游客自动登录，这时候回调给游戏的时候就是登录失败了
            loginCallback?.onFailure(code, msg)
        }

        // Debug失败原因
        if (GameConfig.debug) {
            // The debug view records the failure message.
            DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.LOGIN_INIT, msg)
        }
    }

    /**
     * 拉取Facebook好友列表
     *
     * @param limit
     * @param callback
     */
    fun queryFacebookFriends(limit: Int, pageAfter: String?, callback: SdkQueryFacebookFriendsCallback) {
        // Created here without checking the Facebook enable flag; getChannelLogin then returns
        // this instance too.
        if (facebookLoginImpl == null) {
            facebookLoginImpl = FacebookLogin(delegateFragment)
        }
        facebookLoginImpl?.queryFriends(limit, pageAfter, callback)
    }

    fun cancelLoginDialog() {
        val dialog = loginDialog
        // Acts only on a showing dialog. loadingRequired is cleared first, so onLoginFailed passes
        // 10004 to the game instead of reopening the view.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            loadingRequired = false

            val msg = ResourceUtils2.getString(R.string.n_sdk_login_cancel)
            onLoginFailed(10004, msg)
        }
    }

    /**
     * 渠道独立登录，不会进入SDK登录流程，直接把渠道的授权数据回调出去
     *
     * @param channelType 登录的渠道类型
     * @param callback 登录成功或者失败的回调
     */
    fun loginWithCallback(channelType: ChannelType?, callback: OnSdkCallback<ChannelLoginData>) {
        // Channel-only login: the auth data goes to the given callback, without server login,
        // stored user, loginCallback or pop boxes. Unsupported or disabled channels fail with
        // 10003.
        val loginChannel = getChannelLogin(channelType)
        if (loginChannel == null) {
            callback.onFailed(10003, "No support login channel.")
            return
        }
        loginChannel.login(ChannelLoginCallbackAdapter(channelType?.channelId ?: -1, callback))
    }

    private class ChannelLoginCallbackAdapter(val channelId: Int, val callback: OnSdkCallback<ChannelLoginData>) : LoginChannel.LoginListener {
        /**
         * Copies the channel's auth map into ChannelLoginData, with empty strings for missing or
         * null values.
         */
        override fun onLoginSuccess(channelType: ChannelType?, data: Map<*, *>?) {

            val loginData = ChannelLoginData()
            loginData.channelId = channelId
            loginData.channelLoginToken = data?.get("token") as String? ?: ""
            loginData.channelUserId = data?.get("user_id") as String? ?: ""
            loginData.channelUserName = data?.get("user_name") as String? ?: ""
            loginData.channelUserIconUrl = data?.get("user_icon_url") as String? ?: ""
            loginData.channelUserFirstName = data?.get("user_first_name") as String? ?: ""
            loginData.channelUserLastName = data?.get("user_last_name") as String? ?: ""
            loginData.channelLoginAccount = data?.get("user_account") as String? ?: ""

            callback.onSuccess(loginData)
        }

        override fun onLoginFailed(channelType: ChannelType?, code: Int, msg: String?) {
            // The channel's code and message are passed through unchanged.
            callback.onFailed(code, msg)
        }

    }

    /**
     * 获取渠道的登录状态，只支持谷歌、FB和SnapChat，其他渠道返回-1
     *
     * @param channelType 登录的渠道类型
     */
    fun getChannelLoginState(channelType: ChannelType?): Int {
        // Example: LOGIN_GUEST returns -1. Facebook returns 1 when its channel needs login and 0
        // otherwise, and -1 when it is disabled and was never created.
        if (channelType == LOGIN_GOOGLE_PLAY || channelType == LOGIN_FACE_BOOK || channelType == LOGIN_SNAP_CHAT) {
            val loginChannel = getChannelLogin(channelType)
            if (loginChannel != null) {
                return if (loginChannel.needsLogin()) 1 else 0
            }
        }
        return -1
    }

    fun loginWithChannelCallback(channelType: ChannelType, callback: OnSdkCallback<JSONObject>) {
        val loginChannel = getChannelLogin(channelType)
        if (loginChannel == null) {
            callback.onFailed(40000, "The channel not support.")
            return
        }
        // The channel's permission result is forwarded as is; failure is only reported when the
        // channel cannot be created.
        loginChannel.queryPermissions { _: ChannelType, result: JSONObject -> callback.onSuccess(result) }
    }

    private fun showNetworkErrorDialog(activity: Activity, cancelCallback: () -> Unit, sureCallback: () -> Unit) {
        // The try-again button runs sureCallback and the cancel button runs cancelCallback.
        TipsDialog.showDialog(activity, false, null, getString2(R.string.n_sdk_network_error),
                getString2(R.string.n_sdk_try_again), sureCallback, getString2(R.string.n_sdk_cancel), cancelCallback)
    }

    private fun getString2(resId: Int): String {
        return ResourceUtils2.getString(resId)
    }

    // region 设置监听
    fun setOnRejectPrivacyListener(listener: OnSdkSingleCallback<Any?>?) {
        LogUtils.d("call setOnRejectPrivacyListener")
        // Called from showRejectPrivacyDialog once the user confirms the rejection; null clears
        // it.
        rejectPrivacyListener = listener
    }

    private fun showRejectPrivacyDialog() {
        LogUtils.d("User reject the Privacy.")

        //点击拒绝按钮
        BiReporter.logSdkEventNoParams("reject_click")
        // The negative button only logs and closes this dialog. The positive button's sole effect
        // is notifying the game's reject listener. Back-press cancel logs reject_cancel, and
        // touching outside does not cancel.
        val dialog = AlertDialog.Builder(activity, R.style.NosdkTipsDialogTheme)
                .setMessage(ResourceUtils2.getString(R.string.n_sdk_reject_pp_tips))
                .setNegativeButton(ResourceUtils2.getString(R.string.n_sdk_reject_pp_cancel), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, witch: Int) {
                        BiReporter.logSdkEventNoParams("reject_cancel")
                        dialog.dismiss()
                    }
                })
                .setPositiveButton(ResourceUtils2.getString(R.string.n_sdk_reject_pp_confirm), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, witch: Int) {
                        LogUtils.d("User confirm the reject privacy.")
                        rejectPrivacyListener?.onCallback(null)
                    }
                })
                .create()
        dialog.setOnCancelListener { BiReporter.logSdkEventNoParams("reject_cancel") }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    fun setOnShowPrivacyViewListener(listener: OnSdkSingleCallback<Any?>?) {
        LogUtils.d("call setOnShowPrivacyViewListener")
        // Notified right after the SDK privacy dialog is shown; null clears it.
        showPrivacyListener = listener
    }

    fun clearLoginViews() {
        // Drops references without dismissing anything. Fragment-based channels created after this
        // receive a null fragment, and the next showLoading builds a new dialog.
        delegateFragment = null //避免泄露
        loginDialog = null
        loadingDialog = null
    }

    private class PopBoxReportTask(private val user: User, private val bean: PopBoxBean) : ScheduledRunnable.Runnable {
        override fun run(runnable: ScheduledRunnable) {
            // Each run sends one request; only its callback decides whether another attempt is
            // scheduled.
            SdkApi.saveBoxHistory(user.token, bean, PopBoxReportCallback(runnable))
        }

        private class PopBoxReportCallback(private val runnable: ScheduledRunnable) : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                LogUtils.d("请求成功：$data")
            }

            /**
             * Failure hands the same ScheduledRunnable to TimerManager for another attempt, and
             * success ends the retries.
             */
            override fun onFailure(code: Int, msg: String?) {
                LogUtils.e("code = $code, msg = $msg")
                //加入定时任务执行
                TimerManager.postScheduledRunnable(runnable)
            }
        }
    }
    //endregion
}
