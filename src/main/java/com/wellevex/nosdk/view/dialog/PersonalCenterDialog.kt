/*
 * Runs a full-screen personal center dialog that shows the signed-in user's avatar, name, account
 * and login channel icon, and offers buttons to link more login channels, a suggested-games strip,
 * logout, a settings menu and a privacy-request link. It implements PersonalCenterView, so the
 * PersonalCenterPresenter created in onCreate does the data work. The dialog calls
 * refreshAccountInfo, loadGames and linkChannel, and the presenter answers through
 * showSuggestGames, updateUser, onLinkedChannelsLoaded, onChannelLinked and the failure callbacks.
 * The linkedChannels set, allowSellState and hideSwitchAccount carry state between those callbacks
 * and the settings menu. dismiss detaches and drops the presenter, so any presenter?. call after
 * that does nothing.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import com.wellevex.nosdk.view.PersonalCenterView
import com.wellevex.nosdk.bean.ChannelUserInfo
import com.wellevex.nosdk.bean.GamesListItem
import android.os.Build
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.wellevex.common.env.EnvApiManager
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.NotchUtils
import com.wellevex.common.utils.ToastUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.R
import com.wellevex.nosdk.bean.ChannelLoginData
import com.wellevex.nosdk.bean.GameLanguage
import com.wellevex.nosdk.bean.LoginModeType
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.callback.OnLinkChannelListener
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.OnSwitchAccountListener
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.constants.AgeGateTypes
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.manager.AllowSellUploader
import com.wellevex.nosdk.manager.UserPrivacyHelper
import com.wellevex.nosdk.utils.ImageUtils
import com.wellevex.nosdk.utils.ResourceUtils2
import com.wellevex.nosdk.view.adapter.SuggestGameAdapter
import com.wellevex.nosdk.view.presenter.PersonalCenterPresenter
import com.wellevex.nosdk.web.OmniUrl
import com.wellevex.nosdk.web.OmniWebOptions
import com.wellevex.nosdk.web.activity.OmniWebActivity
import com.wellevex.nosdk.widget.LoginChannelButton
import java.util.HashSet
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The constructor's activity is the one used to build alert dialogs, link buttons, the adapter and
 * resource lookups; mActivity, which is inherited, is the one used for display, window and notch
 * queries.
 */
class PersonalCenterDialog(
    private val activity: Activity
) : BaseDialog(activity, R.style.NosdkPersonalDialog), PersonalCenterView {

    init {
        // Set in init so the flag is already in place during construction, before showing the
        // dialog runs onCreate.
        enableHideSystemUI = true
    }

    /**
     * Built lazily on the first showSettingMenu call and then reused for the dialog's lifetime, so
     * its logout callback is bound only once.
     */
    private var settingMenuDialog: PersonalInfoDialog? = null
    /**
     * Written only by updateSwitchVisibility and read by showSettingMenu, so the settings menu
     * hides its logout entry exactly when the logout text here is hidden.
     */
    private var hideSwitchAccount = false
    /**
     * Pixel margin that alignNotchAndAdjust computes for the notch; onOrientationChanged reuses it
     * as the top margin for non-landscape rotations. It stays 0 until onStart first finds a cutout
     * or a notch.
     */
    private var statusBarInset = 0
    /**
     * Guards initLinkChannelView, which both initView and onLinkedChannelsLoaded can call, so the
     * channel buttons are added to the container only once.
     */
    private var linkChannelInited = false
    /**
     * Null until the async fetch or setAllowSellState supplies a value. showAllowSellPopup only
     * shows the popup while this is exactly 0, and onAllowSellAgreed sets it to 1 or 2.
     */
    private var allowSellState: Int? = null
    private var containerView: ViewGroup? = null

    private var channelIcon: ImageView? = null
    private var settingButton: View? = null
    private var userInfoView: View? = null
    private var userIcon: ImageView? = null
    private var linkChannelView: ScrollView? = null
    private var suggestGameList: RecyclerView? = null
    private var backButton: TextView? = null
    private var privacyRequestText: TextView? = null
    private var suggestTitle: TextView? = null
    private var switchAccountText: TextView? = null
    private var userAccountText: TextView? = null
    private var userNameText: TextView? = null
    /**
     * These button references stay null unless initLinkChannelView ran and that channel is enabled
     * in GameConfig, which is why every use goes through a safe call.
     */
    private var facebookChannelItem: LoginChannelButton? = null
    private var googleChannelItem: LoginChannelButton? = null
    private var wellevex163ChannelItem: LoginChannelButton? = null
    private var snapChannelItem: LoginChannelButton? = null
    private var lineChannelItem: LoginChannelButton? = null

    private var presenter: PersonalCenterPresenter? = null
    /**
     * Read once when the dialog is constructed, so a later change to gamesSwitch does not affect
     * this instance.
     */
    private val suggestGameEnabled: Boolean =
        SdkConfigHolder.gamesSwitch == 1
    /**
     * Set true once a result arrives and reset to false on failure, so each onStart retries
     * loadGames until a load succeeds.
     */
    private var suggestGameLoaded = false

    // 列表适配与回调
    private var suggestAdapter: SuggestGameAdapter? = null
    private var linkChannelListener: OnLinkChannelListener? = null
    private var switchAccountListener: OnSwitchAccountListener? = null

    /**
     * Snapshot of the language at construction; onStart compares it with the current config to
     * decide whether the texts need refreshing.
     */
    private var gameLanguage = GameConfig.gameLanguage
    /**
     * Channel ids taken from the keys of the latest linked-channel map; each update clears and
     * refills it instead of merging.
     */
    private val linkedChannels = HashSet<Int>()

    /**
     * The presenter is detached and nulled before the window closes, so the 10 ms refresh posted
     * in onStart and any late callbacks that go through presenter?. become no-ops.
     */
    override fun dismiss() {
        presenter?.detach()
        presenter = null
        super.dismiss()
    }

    /**
     * setContentView has to run before initView, or every findViewById there would return null.
     * The presenter is created first so it exists before any click can reach
     * presenter?.linkChannel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.n_sdk_dialog_personal_center)
        // 全屏窗口
        window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            // The edited attributes object has to be assigned back to the window for the full-size
            // width and height to take effect.
            window?.attributes = this
        }
        window?.setBackgroundDrawableResource(R.color.n_sdk_wellevex_red)
        presenter = PersonalCenterPresenter(this, activity)
        initView()
        WindowUtils.hideSystemUI(window)
        // Rotation tracking is only turned on when the dialog opens in landscape on a notched
        // screen; otherwise onOrientationChanged is not expected to be driven.
        if (DeviceUtils.isLandscape(mActivity) && NotchUtils.hasNotchInScreen(mActivity)) {
            enableObservedOrientationChanged()
        }

        // The allow-sell state is fetched only when the user is not TYPE_UNDER_AGE and
        // allowSellPopupSwitch is exactly 1. For example, with the switch at 0 nothing is fetched,
        // allowSellState stays null, and showAllowSellPopup can never show its popup.
        val ageGateSelectedInfo = AppDataStore.getInstance().getAgeGateSelectedInfo()
        // ageGateSelectedInfo.type=1（未成年）或 allowSellPopupSwitch!=1：不拉取授权状态
        if ((ageGateSelectedInfo != null && ageGateSelectedInfo.type == AgeGateTypes.TYPE_UNDER_AGE) ||
            SdkConfigHolder.allowSellConfig
                .allowSellPopupSwitch != 1
        ) {
            // Re-read only so the skip can be logged; it does not affect the decision above.
            val isAdult = AppDataStore.getInstance().getAgeGateSelectedInfo()?.isAdult
            val allowSellPopupSwitch =
                SdkConfigHolder.allowSellConfig.allowSellPopupSwitch
            LogUtils.d(
                "Don't getAllowSellState, " +
                        "isAdult=$isAdult, allowSellPopupSwitch=$allowSellPopupSwitch"
            )
        } else {
            LogUtils.d("User is adult and allowSellPopupSwitch is open, get user allow sell state.")
            // The result arrives asynchronously and only the success path stores it. On failure
            // allowSellState keeps its previous value, which is null unless setAllowSellState ran
            // first.
            AllowSellUploader.getAllowSellState(
                object : OnSdkCallback<Int> {
                    override fun onSuccess(data: Int) {
                        LogUtils.d("getAllowSellState success => $data")
                        allowSellState = data
                    }

                    override fun onFailed(code: Int, msg: String?) {
                        LogUtils.d("getAllowSellState fail")
                    }
                }
            )
        }
    }

    /**
     * Both landscape rotations clear every margin, and any other rotation restores a top margin of
     * statusBarInset as last computed by alignNotchAndAdjust. If containerView is null, the
     * nullable cast yields null and nothing is changed.
     */
    override fun onOrientationChanged(rotation: Int) {
        super.onOrientationChanged(rotation)
        LogUtils.d("onOrientationChanged $rotation")
        // 根据屏幕方向调整容器外边距，避免刘海遮挡
        when (rotation) {
            Surface.ROTATION_90 -> {
                val layoutParams = containerView?.layoutParams as FrameLayout.LayoutParams?
                layoutParams?.setMargins(0, 0, 0, 0)
                containerView?.layoutParams = layoutParams
            }

            Surface.ROTATION_270 -> {
                val layoutParams = containerView?.layoutParams as FrameLayout.LayoutParams?
                layoutParams?.setMargins(0, 0, 0, 0)
                containerView?.layoutParams = layoutParams
            }

            else -> {
                val layoutParams = containerView?.layoutParams as FrameLayout.LayoutParams?
                layoutParams?.setMargins(0, statusBarInset, 0, 0)
                containerView?.layoutParams = layoutParams
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Posted 10 ms later on the decor view rather than called directly. Because it goes
        // through presenter?., a dismiss before the delay ends cancels the refresh.
        window?.decorView?.postDelayed({ presenter?.refreshAccountInfo() }, 10)
        // Loads run on every start until showSuggestGames marks the list as loaded, so a failed
        // load is retried the next time the dialog starts.
        if (suggestGameEnabled && !suggestGameLoaded) {
            presenter?.loadGames()
        }
        // The texts refresh when the configured language changed since the last check, or when it
        // is SYSTEM and the SDK's resource locale no longer matches the device default, for
        // example after the user changed the system language while the dialog was in the
        // background.
        if (gameLanguage != GameConfig.gameLanguage
            || (GameConfig.gameLanguage == GameLanguage.SYSTEM
                    && ResourceUtils2.getLocale() != Locale.getDefault())
        ) {
            LogUtils.d("语言发生变化，需要更新文本")
            refreshTexts()
            // The snapshot is updated after the refresh so the next onStart does not repeat it
            // unless the language changes again.
            gameLanguage = GameConfig.gameLanguage
        }
        // Runs on every start instead of in onCreate because rootWindowInsets and the display
        // rotation are only meaningful once the window is attached.
        alignNotchAndAdjust()
    }

    /**
     * Binds views, sets up the suggested-games list, click handlers and the link-channel section,
     * then fills in the user info. The link buttons have to exist before refreshUserInfo runs so
     * it can mark the current channel as selected.
     */
    private fun initView() {
        containerView = findViewById(R.id.view_container)

        channelIcon = findViewById(R.id.iv_current_login_channel_icon)
        settingButton = findViewById(R.id.iv_setting)
        userInfoView = findViewById(R.id.user_info_view)
        userIcon = findViewById(R.id.iv_user_icon)
        linkChannelView = findViewById(R.id.link_channel_view)
        suggestGameList = findViewById(R.id.rv_suggest_game)
        backButton = findViewById(R.id.tv_back)
        suggestTitle = findViewById(R.id.tv_suggest_title)
        switchAccountText = findViewById(R.id.tv_switch_account)
        userAccountText = findViewById(R.id.tv_user_account)
        userNameText = findViewById(R.id.tv_user_name)

        // 未开启推荐游戏时隐藏推荐区域
        if (!suggestGameEnabled) {
            suggestTitle?.visibility = View.GONE
            suggestGameList?.visibility = View.GONE
        }

        backButton?.text = getString(R.string.n_sdk_exit)
        suggestTitle?.text = getString(R.string.n_sdk_suggest_game_title)

        // The adapter is attached even when suggestions are disabled, so refreshTexts can always
        // notify it safely.
        suggestAdapter = SuggestGameAdapter(activity)
        suggestGameList?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        suggestGameList?.adapter = suggestAdapter
        // The dimension is rounded to whole pixels because the item decoration takes an Int
        // spacing.
        val spacing = activity.resources.getDimension(R.dimen.n_sdk_margin_suggest_game_item)
            .roundToInt()
        suggestGameList?.addItemDecoration(SuggestGameSpacingDecoration(spacing))

        backButton?.setOnClickListener { dismiss() }
        // Tapping the user info area and tapping the settings icon open the same menu.
        userInfoView?.setOnClickListener { showSettingMenu() }
        settingButton?.setOnClickListener { showSettingMenu() }
        // Three cases decide the link section. An underage guest never sees it here. An underage
        // non-guest sees it only when bindCheckSwitch is 1. Anyone else sees it, including the
        // case where no age-gate info is stored.
        val ageGateSelectedInfo = AppDataStore.getInstance().getAgeGateSelectedInfo()
        // 构建关联渠道按钮（按配置控制），未成年默认隐藏游客关联入口.
        if (ageGateSelectedInfo != null && !ageGateSelectedInfo.isAdult) {
            val currentUser = AppDataStore.getInstance().getCurrentUser()
            if (currentUser != null &&
                currentUser.loginChannel == ChannelType.LOGIN_GUEST.channelId
            ) {
                LogUtils.d("The current user[guest] is underage, hide the link channel view")
                linkChannelView?.visibility = View.GONE
            } else {
                if (ageGateSelectedInfo.bindCheckSwitch == 1) {
                    LogUtils.d(
                        "The current user[no guest] is underage, " +
                                "and the bindCheckSwitch is open.Show the link channel view"
                    )
                    initLinkChannelView()
                } else {
                    LogUtils.d(
                        "The current user[no guest] is underage, " +
                                "and the bindCheckSwitch is close.Hide the link channel view"
                    )
                    linkChannelView?.visibility = View.GONE
                }
            }
        } else {
            LogUtils.d("The current user is adult, show the link channel view")
            initLinkChannelView()
        }
        // Called after the link buttons are created so the button for the current login channel
        // can be marked selected.
        refreshUserInfo()

        // This text acts as logout, not account switching: its click opens the logout
        // confirmation.
        switchAccountText?.let {
            it.text = getString(R.string.n_sdk_logout)
            it.setOnClickListener { onLogoutClick() }
        }

        if (GameConfig.isTaiWanSdk) {
            LogUtils.d("It's TaiWanSdk, personal center dialog, dismiss acme logo.")
            findViewById<View>(R.id.iv_wellevex_logo).visibility = View.INVISIBLE
        }

        // 隐私请求按钮开关打开时显示
        if (SdkConfigHolder.privacyRequestSwitch == 1) {
            privacyRequestText = findViewById(R.id.tv_privacy_request)
            privacyRequestText?.visibility = View.VISIBLE
            privacyRequestText?.text = getString(R.string.n_sdk_privacy_request)
            privacyRequestText?.setOnClickListener { onPrivacyClick() }
        }

        // Runs after both texts are set, because it measures their natural widths.
        alignButtonWidths()
    }

    /**
     * Computes the container margin and statusBarInset from the notch. On API 28 and above it uses
     * the display cutout, and a null cutout leaves both untouched. For example, in portrait with
     * safeInsetTop of 80 px the top margin and statusBarInset both become 80. For ROTATION_270 the
     * margins are cleared but statusBarInset still takes safeInsetRight.
     */
    private fun alignNotchAndAdjust() {
        // 根据屏幕方向与刘海配置计算容器外边距。
        val rotation = mActivity.windowManager.defaultDisplay.rotation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val displayCutout =
                mActivity.window.decorView.rootWindowInsets?.displayCutout
            if (displayCutout != null) {
                LogUtils.d("Handle API >= Android P Notch.")
                // 将外边距设为刘海尺寸，避免遮挡。
                val layoutParams = containerView?.layoutParams as FrameLayout.LayoutParams?
                statusBarInset = when (rotation) {
                    Surface.ROTATION_90 -> {
                        layoutParams?.setMargins(displayCutout.safeInsetLeft, 0, 0, 0)
                        displayCutout.safeInsetLeft
                    }

                    Surface.ROTATION_270 -> {
                        layoutParams?.setMargins(0, 0, 0, 0)
                        displayCutout.safeInsetRight
                    }

                    else -> {
                        layoutParams?.setMargins(0, displayCutout.safeInsetTop, 0, 0)
                        displayCutout.safeInsetTop
                    }
                }
                containerView?.layoutParams = layoutParams
            }
        } else if (NotchUtils.hasNotchInScreenUnderAndroidP(mActivity)) {
            LogUtils.d("Handle API < Android P Notch.")
            statusBarInset = DeviceUtils.getStatusBarHeight(mActivity)
            // Android P 以下用状态栏高度作为刘海留白。
            val layoutParams = containerView?.layoutParams as FrameLayout.LayoutParams?
            when (rotation) {
                Surface.ROTATION_90 -> {
                    layoutParams?.setMargins(statusBarInset, 0, 0, 0)
                }

                Surface.ROTATION_270 -> {
                    layoutParams?.setMargins(0, 0, 0, 0)
                }

                else -> {
                    layoutParams?.setMargins(0, statusBarInset, 0, 0)
                }
            }
            containerView?.layoutParams = layoutParams
        }
    }

    /**
     * Always makes the section visible, but builds the buttons only on the first call. Later
     * calls, such as from onLinkedChannelsLoaded, just reveal the buttons that already exist.
     */
    private fun initLinkChannelView() {
        linkChannelView?.visibility = View.VISIBLE
        if (linkChannelInited) {
            LogUtils.d("Had init link channel view")
            return
        }
        LogUtils.d("init link channel view")
        linkChannelInited = true
        val linearContainer =
            findViewById<LinearLayout>(R.id.linear_link_channel_container)

        // Only the four channel types below have icons and texts; any other type never reaches
        // these lookups because enableLogin is false for it.
        val channelIcons = HashMap<ChannelType, Int>()
        channelIcons[ChannelType.LOGIN_FACE_BOOK] = R.drawable.n_sdk_channel_facebook_icon
        channelIcons[ChannelType.LOGIN_GOOGLE_PLAY] = R.drawable.n_sdk_channel_google_icon
        channelIcons[ChannelType.LOGIN_WELLEVEX_163] = R.drawable.n_sdk_channel_wellevex_icon
        channelIcons[ChannelType.LOGIN_SNAP_CHAT] = R.drawable.n_sdk_channel_snapchat_icon

        val channelTexts = HashMap<ChannelType, Int>()
        channelTexts[ChannelType.LOGIN_FACE_BOOK] = R.string.n_sdk_link_fb
        channelTexts[ChannelType.LOGIN_GOOGLE_PLAY] = R.string.n_sdk_link_google
        channelTexts[ChannelType.LOGIN_WELLEVEX_163] = R.string.n_sdk_link_wellevex
        channelTexts[ChannelType.LOGIN_SNAP_CHAT] = R.string.n_sdk_link_snapchat

        // One LayoutParams instance is shared by every button: full width, a fixed height from
        // resources and a 5 dp top margin.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            activity.resources.getDimensionPixelSize(R.dimen.n_sdk_height_link_channel_button)
        )
        layoutParams.topMargin = DeviceUtils.dpToPx(activity, 5)
        // Buttons appear in the order of SdkConfigHolder.loginChannels. Entries with a null
        // channel are skipped, and a type listed twice would add a second button that replaces the
        // stored reference.
        SdkConfigHolder.loginChannels.forEach { channelList ->
            val channelType = channelList.channel ?: return@forEach
            val enableLogin =
                when (channelType) {
                    ChannelType.LOGIN_FACE_BOOK -> GameConfig.isEnableFacebookLogin
                    ChannelType.LOGIN_GOOGLE_PLAY -> GameConfig.isEnableGoogleLogin
                    ChannelType.LOGIN_WELLEVEX_163 -> GameConfig.isEnableWellevex163Login
                    ChannelType.LOGIN_SNAP_CHAT -> GameConfig.isEnableSnapChatLogin
                    else -> false
                }
            LogUtils.d("Channel = $channelType, enableLogin = $enableLogin")
            // 若游戏未开启对应渠道客户端登录能力，则不在关联面板展示。
            if (!enableLogin) {
                LogUtils.d(
                    "Channel = $channelType is disable in client, don't show in personal center."
                )
                return@forEach
            }
            val item = LoginChannelButton(activity)
            // Every type that gets past the enableLogin check has entries in both maps, so the 0
            // fallbacks are not reached for them.
            item.setChannelText(channelTexts[channelType] ?: 0)
            item.setChannelIcon(channelIcons[channelType] ?: 0)
            // The channel type is captured per button, so each click asks the presenter to link
            // that specific channel.
            item.setOnClickListener { presenter?.linkChannel(channelType) }
            // References are kept so that selection, enabled state and the "already linked" text
            // can be changed later by id.
            when (channelType) {
                ChannelType.LOGIN_FACE_BOOK -> {
                    facebookChannelItem = item
                }

                ChannelType.LOGIN_GOOGLE_PLAY -> {
                    googleChannelItem = item
                }

                ChannelType.LOGIN_WELLEVEX_163 -> {
                    wellevex163ChannelItem = item
                }

                ChannelType.LOGIN_SNAP_CHAT -> {
                    snapChannelItem = item
                }

                else -> {}
            }
            linearContainer.addView(item, layoutParams)
        }
    }

    /**
     * Re-applies every localized string after a language change and then re-aligns the two bottom
     * buttons, whose widths depend on the text.
     */
    private fun refreshTexts() {
        // 通知所有渠道按钮和列表刷新文案以适配语言切换。
        facebookChannelItem?.refreshLabels()
        googleChannelItem?.refreshLabels()
        wellevex163ChannelItem?.refreshLabels()
        snapChannelItem?.refreshLabels()
        lineChannelItem?.refreshLabels()
        suggestAdapter?.notifyDataSetChanged()
        backButton?.text = getString(R.string.n_sdk_exit)
        suggestTitle?.text = getString(R.string.n_sdk_suggest_game_title)
        // A guest gets the guest welcome; otherwise a non-blank channel user name is shown,
        // falling back to the generic welcome. Unlike refreshUserInfo, LOGIN_WELLEVEX_163 gets no
        // special case here. With no current user, loginChannel is null, so the generic welcome is
        // shown.
        val user = AppDataStore.getInstance().currentUser
        userNameText?.text =
            if (user?.loginChannel == ChannelType.LOGIN_GUEST.channelId)
                getString(R.string.n_sdk_welcome_guest_player)
            else if (!user?.channelUserName.isNullOrBlank()) user?.channelUserName
                ?: ""
            else getString(R.string.n_sdk_welcome_player)
        switchAccountText?.text = getString(R.string.n_sdk_logout)
        privacyRequestText?.text = getString(R.string.n_sdk_privacy_request)
        alignButtonWidths()
    }

    /**
     * Does nothing when there is no current user. Otherwise it clears every button's selection
     * before selecting the one for the current login channel, so exactly one stays selected, or
     * none for guest and other channels.
     */
    private fun refreshUserInfo() {
        val user = AppDataStore.getInstance().currentUser ?: return
        facebookChannelItem?.isSelected = false
        googleChannelItem?.isSelected = false
        wellevex163ChannelItem?.isSelected = false
        snapChannelItem?.isSelected = false
        lineChannelItem?.isSelected = false

        when (user.loginChannel) {
            ChannelType.LOGIN_FACE_BOOK.channelId ->
                facebookChannelItem?.isSelected = true

            ChannelType.LOGIN_GOOGLE_PLAY.channelId ->
                googleChannelItem?.isSelected = true

            ChannelType.LOGIN_WELLEVEX_163.channelId ->
                wellevex163ChannelItem?.isSelected = true

            ChannelType.LOGIN_SNAP_CHAT.channelId ->
                snapChannelItem?.isSelected = true
        }

        userIcon?.let {
            ImageUtils.displayCircleImage(
                it,
                user.channelUserIconUrl, R.drawable.n_sdk_default_user_icon
            )
        }
        userNameText?.text =
            if (user.loginChannel == ChannelType.LOGIN_GUEST.channelId) {
                getString(R.string.n_sdk_welcome_guest_player)
            } else {
                // Logins through LOGIN_WELLEVEX_163 always show the generic welcome text, never the
                // channel user name.
                if (user.loginChannel == ChannelType.LOGIN_WELLEVEX_163.channelId) {
                    getString(R.string.n_sdk_welcome_player)
                } else if (!user.channelUserName.isNullOrBlank()) {
                    user.channelUserName
                } else {
                    getString(R.string.n_sdk_welcome_player)
                }
            }

        // The account is shown when it is non-blank and the login is LOGIN_WELLEVEX_163 or the user
        // has not opted out.
        if (!user.channelUserAccount.isNullOrBlank() &&
            (user.loginChannel == ChannelType.LOGIN_WELLEVEX_163.channelId ||
                    !UserPrivacyHelper.isOptOut(context))
        ) {
            userAccountText?.visibility = View.VISIBLE
            userAccountText?.text = user.channelUserAccount
        } else {
            userAccountText?.visibility = View.GONE
        }
        // Channels without a mapped icon, such as guest, map to 0, which hides the icon view
        // below.
        val channelImageRes = when (user.loginChannel) {
            ChannelType.LOGIN_FACE_BOOK.channelId ->
                R.drawable.n_sdk_channel_facebook_icon

            ChannelType.LOGIN_GOOGLE_PLAY.channelId ->
                R.drawable.n_sdk_channel_google_icon

            ChannelType.LOGIN_WELLEVEX_163.channelId ->
                R.drawable.n_sdk_channel_wellevex_icon

            ChannelType.LOGIN_SNAP_CHAT.channelId ->
                R.drawable.n_sdk_channel_snapchat_icon
            else -> 0
        }
        if (channelImageRes != 0) {
            channelIcon?.visibility = View.VISIBLE
            channelIcon?.setImageResource(channelImageRes)
        } else {
            channelIcon?.visibility = View.GONE
        }
    }

    /**
     * The logout entry is hidden only for a guest whose sole linked channel is guest, and only
     * when the login mode is GUEST_AUTO_LOGIN_MODE or guestLogoutSwitch is 0. For example, linked
     * set {guest id} in auto-guest mode hides it; {guest id, facebook id} has size 2 and keeps it
     * visible.
     */
    private fun updateSwitchVisibility() {
        val guestOnly = linkedChannels.size == 1 &&
                linkedChannels.contains(ChannelType.LOGIN_GUEST.channelId)
        val currentUser = AppDataStore.getInstance().currentUser
        hideSwitchAccount = currentUser?.loginChannel == ChannelType.LOGIN_GUEST.channelId &&
                guestOnly &&
                (SdkConfigHolder.loginMode ==
                        LoginModeType.GUEST_AUTO_LOGIN_MODE ||
                        SdkConfigHolder.guestLogoutSwitch == 0)
        switchAccountText?.visibility = if (hideSwitchAccount) View.GONE else View.VISIBLE
    }

    // 退出登录确认弹窗
    private fun onLogoutClick() {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(activity, R.style.NosdkTipsDialogTheme)
        builder.setMessage(getString(R.string.n_sdk_logout_dialog_message))
        builder.setPositiveButton(getString(R.string.n_sdk_sure)) { di, _ ->
            di.dismiss()
            this.dismiss()
            OmniSdkApiManager.getInstance().logout("user_center")
        }
        builder.setNegativeButton(
            getString(R.string.n_sdk_cancel)
        ) { di, _ ->
            di.dismiss()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Reuses one settings dialog and ignores the tap while it is already showing. Each opening
     * pushes the current hideSwitchAccount and allowSellState, so the menu reflects values that
     * changed since its last opening.
     */
    private fun showSettingMenu() {
        if (this.settingMenuDialog == null) {
            this.settingMenuDialog = PersonalInfoDialog(
                activity
            ) {
                this.dismiss()
                OmniSdkApiManager.getInstance().logout("user_center")
            }
        }
        val dialog = this.settingMenuDialog ?: return
        if (dialog.isShowing) {
            return
        }
        dialog.setSellStateListener(this)
        dialog.setLogoutVisibility(if (this.hideSwitchAccount) View.GONE else View.VISIBLE)
        dialog.setAllowSellState(allowSellState)
        dialog.show()
    }

    /**
     * Read when a link succeeds or fails, so it has to be set before linking starts in order to
     * receive that result.
     */
    fun setLinkChannelListener(linkChannelListener: OnLinkChannelListener?) {
        this.linkChannelListener = linkChannelListener
    }

    /**
     * A null listener turns off showSwitchAccountDialog and changes the toast behaviour in
     * onLinkChannelFailed.
     */
    fun setSwitchAccountListener(switchAccountListener: OnSwitchAccountListener?) {
        this.switchAccountListener = switchAccountListener
    }

    /**
     * Measures both texts with UNSPECIFIED specs to get their natural widths, then widens the
     * narrower one to match. For example, 200 px and 160 px set the privacy text to 200 px. It
     * only ever widens, never shrinks.
     */
    private fun alignButtonWidths() {
        // 保证切换账号与隐私请求按钮宽度一致
        val switchView = switchAccountText ?: return
        val privacyView = privacyRequestText ?: return
        LogUtils.d("handle switchAccount and privacyRequest button view width")
        switchView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        privacyView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        LogUtils.d(
            "tvSwitchAccount width=${switchView.measuredWidth}, " +
                    "tvPrivacyRequest width=${privacyView.measuredWidth}"
        )
        if (switchView.measuredWidth == privacyView.measuredWidth) {
            LogUtils.d("tvSwitchAccount.measuredWidth == tvPrivacyRequest.measuredWidth")
        } else if (switchView.measuredWidth > privacyView.measuredWidth) {
            LogUtils.d("set tvPrivacyRequest width")
            privacyView.width = switchView.measuredWidth
        } else {
            LogUtils.d("set tvSwitchAccount width")
            switchView.width = privacyView.measuredWidth
        }
    }

    /**
     * Disables the matching button and switches its label to the "already linked" text. Ids
     * without a button, such as guest, or buttons that were never created are ignored.
     */
    private fun updateLinkedButtons(channelId: Int) {
        if (channelId == ChannelType.LOGIN_FACE_BOOK.channelId) {
            facebookChannelItem?.isEnabled = false
            facebookChannelItem?.setChannelText(R.string.n_sdk_had_link_fb)
        } else if (channelId == ChannelType.LOGIN_GOOGLE_PLAY.channelId) {
            googleChannelItem?.isEnabled = false
            googleChannelItem?.setChannelText(R.string.n_sdk_had_link_google)
        } else if (channelId == ChannelType.LOGIN_WELLEVEX_163.channelId) {
            wellevex163ChannelItem?.isEnabled = false
            wellevex163ChannelItem?.setChannelText(R.string.n_sdk_had_link_wellevex)
        } else if (channelId == ChannelType.LOGIN_SNAP_CHAT.channelId) {
            snapChannelItem?.isEnabled = false
            snapChannelItem?.setChannelText(R.string.n_sdk_had_link_snapchat)
        }
    }

    /**
     * Order matters: the toast and listener fire first, then the user info is refreshed and the
     * linked channel is disabled. A non-null map replaces linkedChannels, recomputes the logout
     * visibility and disables every linked button. A null map leaves the previous set in place.
     * The allow-sell popup is checked last.
     */
    override fun onChannelLinked(
        channelId: Int,
        linkChannelUserInfoMaps: Map<Int, ChannelUserInfo>?,
        channelLoginData: ChannelLoginData
    ) {
        ToastUtils.showToast(context, getString(R.string.n_sdk_link_success))
        linkChannelListener?.onSuccess(channelId, linkChannelUserInfoMaps, channelLoginData)
        refreshUserInfo()
        // 关联成功后禁用对应按钮。
        updateLinkedButtons(channelId)

        // 关联成功后更新已关联渠道列表
        if (linkChannelUserInfoMaps != null) {
            linkedChannels.clear()
            linkedChannels.addAll(linkChannelUserInfoMaps.keys)
            updateSwitchVisibility()

            // 禁用所有已关联渠道的按钮
            val keys = linkChannelUserInfoMaps.keys
            for (key in keys) {
                updateLinkedButtons(key)
            }
        }

        showAllowSellPopup(channelId, channelLoginData)
    }

    /**
     * Lets outside code push a newer allow-sell value; it is used by the next showAllowSellPopup
     * call and the next opening of the settings menu.
     */
    fun setAllowSellState(state: Int) {
        LogUtils.d(
            "update personal center allowSellState, " +
                    "oldState = $allowSellState => newState => $state"
        )
        this.allowSellState = state
    }

    /**
     * Logs the click event before opening the privacy-request page in the SDK's web activity with
     * back navigation inside the web view turned off.
     */
    private fun onPrivacyClick() {
        LogUtils.d("Click the private request")
        BiReporter.logSdkEventNoParams("click_privacyrequest")
        val url = OmniUrl(EnvApiManager.getPrivacyRequestUrl(), false, true)
        val options =
            OmniWebOptions()
        options.enableWebBack = false
        OmniWebActivity.open(
            mActivity,
            url,
            options,
            null,
            null
        )
    }

    /**
     * Hides the whole section and clears the loaded flag, so the next onStart tries again.
     */
    override fun onGamesLoadFailed(code: Int, msg: String?) {
        suggestGameLoaded = false
        suggestTitle?.visibility = View.GONE
        suggestGameList?.visibility = View.GONE
    }

    /**
     * Any result, even an empty one, counts as loaded, so an empty list hides the section and is
     * not fetched again.
     */
    override fun showSuggestGames(list: List<GamesListItem>?) {
        // 根据接口返回结果展示推荐游戏列表，没有数据则隐藏标题与 RecyclerView
        suggestGameLoaded = true
        if (list.isNullOrEmpty()) {
            suggestTitle?.visibility = View.GONE
            suggestGameList?.visibility = View.GONE
        } else {
            suggestTitle?.visibility = View.VISIBLE
            suggestGameList?.visibility = View.VISIBLE
            suggestAdapter?.setGames(list)
            suggestAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Resets every button to its linkable text and enabled state, then disables only the current
     * login channel. Buttons for other linked channels are disabled again later by
     * onLinkedChannelsLoaded or onChannelLinked.
     */
    override fun updateUser(user: User) {
        // 先将渠道按钮重置为可关联状态，再禁用当前登录渠道。
        facebookChannelItem?.isEnabled = true
        facebookChannelItem?.setChannelText(R.string.n_sdk_link_fb)
        googleChannelItem?.isEnabled = true
        googleChannelItem?.setChannelText(R.string.n_sdk_link_google)
        wellevex163ChannelItem?.isEnabled = true
        wellevex163ChannelItem?.setChannelText(R.string.n_sdk_link_wellevex)
        snapChannelItem?.isEnabled = true
        snapChannelItem?.setChannelText(R.string.n_sdk_link_snapchat)
        lineChannelItem?.isEnabled = true
        lineChannelItem?.setChannelText(R.string.n_sdk_link_line)
        updateLinkedButtons(user.loginChannel)
    }

    /**
     * With a null map, only the user info is refreshed and linkedChannels keeps its old contents.
     * Otherwise the set is replaced and the logout visibility is recomputed before the link
     * buttons are updated.
     */
    override fun onLinkedChannelsLoaded(linkedMap: Map<Int, *>?) {
        val currentUser = AppDataStore.getInstance().currentUser
        val currentIsGuest = currentUser?.loginChannel == ChannelType.LOGIN_GUEST.channelId
        refreshUserInfo()
        if (linkedMap != null) {
            val keySet = linkedMap.keys
            linkedChannels.clear()
            linkedChannels.addAll(keySet)
            updateSwitchVisibility()

            // 未成年游客已关联其他渠道且 bindCheckSwitch 打开时，显示关联渠道视图
            val ageGateItem = AppDataStore.getInstance().ageGateSelectedInfo
            // Reveals the link section that initView hid for an underage guest once the guest has
            // linked something else. For example, a linked set of {guest id, facebook id} has size
            // 2, and with bindCheckSwitch at 1 the buttons are built and shown.
            if (currentIsGuest &&
                linkedChannels.size > 1 && ageGateItem != null &&
                !ageGateItem.isAdult &&
                ageGateItem.bindCheckSwitch == 1
            ) {
                LogUtils.d(
                    "The user is underage, and had link other channel: " +
                            "${JSON.toJSONString(linkedChannels)}, and the bindCheckSwitch is open"
                )
                LogUtils.d("show the link channel view")
                initLinkChannelView()
            }

            // 游客登录且不展示关联渠道信息时，不更新已关联渠道按钮
            if (currentIsGuest && !GameConfig.isShowLinkedChannelInfoWithGuest) {
                LogUtils.d(
                    "Current channel is guest and isShowLinkedChannelInfoWithGuest is false." +
                            "Don't show the linked channel."
                )
            } else {
                LogUtils.d(
                    "Show the linked channel." +
                            "isGuest=$currentIsGuest, " +
                            "isShowLinkedChannelInfoWithGuest=${GameConfig.isShowLinkedChannelInfoWithGuest}"
                )
                // Show the linked channel
                for (key in keySet) {
                    updateLinkedButtons(key)
                }
            }
        }
    }

    /**
     * The toast is suppressed only for code 2 while logged in as guest with a switch-account
     * listener registered; the log says a dialog already covers that case. The link listener is
     * told about every failure either way.
     */
    override fun onLinkChannelFailed(channelId: Int, code: Int, msg: String?) {
        if (code == 2
            && AppDataStore.getInstance().currentUser?.loginChannel == ChannelType.LOGIN_GUEST.channelId
            && switchAccountListener != null
        ) {
            LogUtils.d("游客状态下绑定正式账号，该账号已经是老账号，并且有了对话框提示，所以不重复Toast提示")
        } else {
            ToastUtils.showToast(context, msg)
        }
        linkChannelListener?.onFailure(channelId, code, msg)
    }

    /**
     * Shown only when a switch-account listener exists. On confirm this dialog is dismissed before
     * the listener receives the channel id; cancel just closes the alert.
     */
    override fun showSwitchAccountDialog(channelId: Int) {
        if (this.switchAccountListener == null) {
            LogUtils.d("游戏不监听切换账号状态，不弹窗")
            return
        }
        val builder = AlertDialog.Builder(context, R.style.NosdkTipsDialogTheme)
        builder.setMessage(getString(R.string.n_sdk_switch_account_tips))
        builder.setPositiveButton(
            getString(R.string.n_sdk_sure)
        ) { dialog, which ->
            dialog.dismiss()
            this.dismiss()
            switchAccountListener?.onSwitchAccount(channelId)
        }
        builder.setNegativeButton(
            getString(R.string.n_sdk_cancel),
            null
        )
        builder.show()
    }

    /**
     * A null type is reported to the link listener as failure code 10000 with channel -1. After
     * dismiss the presenter is null, so the call does nothing and no callback follows.
     */
    fun requestLinkChannel(channelType: ChannelType?) {
        if (channelType == null) {
            linkChannelListener?.onFailure(-1, 10000, "channelType is null.")
            return
        }
        presenter?.linkChannel(channelType)
    }

    /**
     * The gates run in order: under-age type, popup switch at 0, allowSellState other than 0, then
     * the channel id and a blank login account. For example, with state 0, switch 1, channel 5 and
     * a non-blank account, the event is logged and the dialog is shown.
     */
    private fun showAllowSellPopup(
        channelId: Int,
        channelLoginData: ChannelLoginData
    ) {
        // 未成年用户不弹窗
        val ageGateItem = AppDataStore.getInstance()
            .getAgeGateSelectedInfo()
        if (ageGateItem != null && ageGateItem.type == AgeGateTypes.TYPE_UNDER_AGE) {
            LogUtils.d("showAllowSellPopupView, don't show, user is under age")
            return
        }
        // allowSellPopupSwitch 关闭时不弹窗
        if (SdkConfigHolder.allowSellConfig.allowSellPopupSwitch == 0) {
            LogUtils.d("showAllowSellPopupView, don't show, allowSellPopupSwitch is close")
            return
        }

        // 仅在 allowSellState 为 0 时弹窗
        if (allowSellState == null || allowSellState != 0) {
            LogUtils.d("showAllowSellPopupView, don't show, allowSellState => $allowSellState")
            return
        }
        // 只有渠道 1、5、2 关联成功后才弹窗
        when (channelId) {
            1,
            5,
            2 -> {
                // 渠道邮箱为空时不弹窗
                val mail = channelLoginData.channelLoginAccount
                if (mail.isNullOrBlank()) {
                    LogUtils.d("showAllowSellPopupView, don't show, channel mail is null or empty")
                    return
                }
                LogUtils.d(
                    "showAllowSellPopupView"
                )
                BiReporter.logSdkEventNoParams("get_mailagree_pop")
                // The user's choice is routed back into onAllowSellAgreed.
                val allowSellDialog = AllowSellDialog(mActivity) { allow -> this.onAllowSellAgreed(allow) }
                allowSellDialog.show()
            }

            else -> LogUtils.d(
                "showAllowSellPopupView, don't show, linkChannel => " +
                        ChannelType.getChannelText(channelId)
            )
        }
    }

    /**
     * Agreement maps to 1 and refusal to 2. The local value is set before the upload starts, so
     * the settings menu shows the choice at once, and the null third argument means no result is
     * observed here.
     */
    private fun onAllowSellAgreed(agree: Boolean) {
        LogUtils.d("allow sell dialog click agree => $agree")
        val param = EventParams.agreeParams(agree)
        BiReporter.logSdkEventDefault("mailagree_pop_fin", param)
        allowSellState = if (agree) 1 else 2
        AllowSellUploader.setAllowSellState(
            if (agree) 1 else 2,
            "accountCenterBox",
            null
        )
    }
}
