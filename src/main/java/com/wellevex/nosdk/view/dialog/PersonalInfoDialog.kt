/*
 * Builds a full-screen account dialog that shows the signed-in user and offers privacy links,
 * logout, account transfer, a marketing-consent switch and a personal-data PIN request. onCreate
 * sets up the layout, looks up the views and attaches the listeners once. onStart runs on every
 * show and refreshes the user info, the notch margins and the consent switch. Consent state is
 * kept in step across allowSellState, a stored boolean, AllowSellUploader and an optional
 * PersonalCenterDialog listener. The PIN lives in the companion object, cached per account, and is
 * shown in a reused PersonalDataRequestDialog.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.TypedValue
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.app.AlertDialog

import com.wellevex.common.env.EnvApiManager
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ManifestUtils
import com.wellevex.common.utils.NotchUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.common.utils.ToastUtils
import com.wellevex.common.utils.UDIDUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.bean.GameLanguage
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.constants.AgeGateTypes
import com.wellevex.nosdk.constants.LawRegions
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.manager.AllowSellUploader
import com.wellevex.nosdk.manager.UserPrivacyHelper
import com.wellevex.nosdk.net.SuspendNetApi
import com.wellevex.nosdk.utils.ImageUtils
import com.wellevex.nosdk.utils.ResourceUtils2

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Show nosdk personal info
 * User icon
 * User Name
 * User Channel account
 * Link to privacy page
 */
class PersonalInfoDialog(private val mContext: Activity, private val logoutButtonClickListener: () -> Unit) : BaseDialog(mContext, R.style.NosdkPersonalDialog), View.OnClickListener {
    /**
     * Preference key for the last known consent, read and written through SpUtils; true means
     * selling is allowed. The switch falls back to this value until the server state arrives.
     */
    private val allowSellStateKey = "Last_Allow_Sell_State"
    private lateinit var viewContainer: ViewGroup
    private lateinit var backView: TextView
    private lateinit var userNameView: TextView
    private lateinit var userAccountView: TextView
    private lateinit var userIconView: ImageView
    private lateinit var loginChannelIconView: ImageView
    private lateinit var privacyContainer: View
    private lateinit var privacyView: TextView
    private lateinit var doNotSellContainer: View
    private lateinit var doNotSellView: TextView
    private lateinit var personalDataRequestContainer: View
    private lateinit var personalDataRequestView: TextView
    private lateinit var migrateAccountView: TextView
    /**
     * Nullable because setLogoutVisibility may run before onCreate has looked up the view.
     */
    private var logoutView: TextView? = null
    private lateinit var marketingContainer: View
    private lateinit var marketingSwitch: ToggleButton
    private lateinit var marketingSwitchButton: Button
    private lateinit var marketingText: TextView
    private lateinit var sdkInfoView: TextView
    /**
     * Receives consent changes made here, and is dismissed together with this dialog after an
     * account transfer; set through setSellStateListener.
     */
    private var sellStateListener: PersonalCenterDialog? = null

    /**
     * Drops the listener and pin dialog references so they are not held after this dialog closes;
     * pinDialog is rebuilt on the next PIN request.
     */
    override fun dismiss() {
        sellStateListener = null
        pinDialog = null
        super.dismiss()
    }

    /**
     * Holds the requested logout visibility so a value set before the view exists is still applied
     * by bindUserInfo in onStart.
     */
    private var logoutVisibility = View.VISIBLE

    init {
        enableHideSystemUI = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d("PersonalInfoDialog onCreate")
        setContentView(R.layout.n_sdk_dialog_personal_info)

        // Stretches the dialog window to the full screen in both directions before the content is
        // bound.
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams
        window?.setBackgroundDrawableResource(R.color.n_sdk_wellevex_red)

        // initView must run before bindClickListeners and every later view access, because the
        // lateinit fields throw UninitializedPropertyAccessException until they are assigned.
        initView()
        bindClickListeners()

        WindowUtils.hideSystemUI(window)

        // Rotation tracking is turned on only when the dialog opens in landscape on a notched
        // screen; otherwise onOrientationChanged is not relied on to move the margins.
        if (DeviceUtils.isLandscape(mActivity) && NotchUtils.hasNotchInScreen(mActivity))
            enableObservedOrientationChanged()

        val wellevexLogo = findViewById<ImageView>(R.id.iv_wellevex_logo)
        if (GameConfig.isTaiWanSdk) {
            LogUtils.d("It's TaiWanSdk, personal info dialog, dismiss wellevex logo.")
            wellevexLogo.visibility = View.INVISIBLE
        } else {
            wellevexLogo.setOnClickListener {
                // Taps are ignored while the info text is visible; onStart hides it again so the
                // gesture works on the next show.
                if (sdkInfoView.visibility == View.VISIBLE) {
                    return@setOnClickListener
                }

                val currentTime = System.currentTimeMillis()
                // The window is measured from the first tap of a run. With taps at 0, 200, 400,
                // 600 and 800 ms the count reaches 5 and fires. A tap at 1200 ms after a first tap
                // at 0 starts a new run with count 1.
                if (currentTime - lastClickTime > 1000) {
                    clickCount = 1
                    lastClickTime = currentTime
                } else {
                    clickCount++
                }

                if (clickCount == 5) {
                    LogUtils.d("1秒内连续点击了5次图标")
                    lastClickTime = 0
                    clickCount = 0
                    // 触发调试功能
                    fetchUdidAndShowInfo()
                }
            }
        }

        // Assigned here rather than in initView, but before onStart, which sets it to GONE.
        sdkInfoView = findViewById(R.id.tv_sdk_info)
        sdkInfoView.setOnLongClickListener {
            // copy sdkInfo to clipboard
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies whatever the view shows, which is the encoded string built by
            // fetchUdidAndShowInfo.
            val clipData = ClipData.newPlainText("SdkInfo", sdkInfoView.text)
            clipboard.setPrimaryClip(clipData)
            ToastUtils.showToast(context, "Copied!")
            true
        }

        val configHolder = SdkConfigHolder
        // The account transfer entry is offered only when transferAccountSwitch is 1. Its top margin is
        // removed from the logout view to close the gap.
        if (configHolder.transferAccountSwitch == 1) {
            migrateAccountView.visibility = View.VISIBLE
            migrateAccountView.setOnClickListener {
                TransferAccountDialog(mContext) {
                    sellStateListener?.dismiss()
                    dismiss()
                }.show()
            }

            // The cast requires the logout view's parent to be a LinearLayout.
            val layoutParams = logoutView?.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = 0
            logoutView?.layoutParams = layoutParams
        }

        //只有ageGate定义的地区，支持的，那么显示
        val isUnderAge: Boolean = AppDataStore.getInstance().ageGateSelectedInfo?.type == AgeGateTypes.TYPE_UNDER_AGE

        // The consent row appears only when the user is not under age and showAllowSellSwitch is
        // exactly 1. Any other value hides it.
        if (isUnderAge || configHolder.allowSellConfig.showAllowSellSwitch != 1) {
            marketingContainer.visibility = View.GONE
        } else {
            marketingContainer.visibility = View.VISIBLE

            marketingText.text = getString(R.string.n_sdk_personal_info_marketing_content)


            marketingSwitchButton.setOnClickListener {
                // A checked switch means selling is currently allowed. Turning it off needs
                // confirmation, while turning it on takes effect at once.
                if (marketingSwitch.isChecked) {
                    // The negative button has the confirm label and performs the opt-out. The
                    // positive button has the cancel label and leaves the state unchanged.
                    AlertDialog.Builder(
                        mActivity,
                        R.style.NosdkTipsDialogTheme
                    ).setMessage(getString(R.string.n_sdk_personal_info_marketing_detail_content))
                        .setNegativeButton(getString(R.string.n_sdk_btn_confirm)) { _, _ ->
                            allowSellState = 2 // not allowed
                            // Opting out uses state 2. It updates the listener, the switch, the
                            // stored boolean (false) and the uploader, tagged with the source
                            // "accountCenter".
                            sellStateListener?.setAllowSellState(2)
                            marketingSwitch.isChecked = false
                            SpUtils.putBoolean(context, allowSellStateKey, false)
                            AllowSellUploader.setAllowSellState(2, "accountCenter", null)
                        }
                        .setPositiveButton(getString(R.string.n_sdk_cancel)) { _, _ ->
                        }
                        .setCancelable(false)
                        .show()
                } else {
                    // Opting in uses state 1 and performs the same four updates with true, so
                    // local and uploaded state match.
                    allowSellState = 1 // allowed
                    sellStateListener?.setAllowSellState(1)
                    marketingSwitch.isChecked = true
                    SpUtils.putBoolean(context, allowSellStateKey, true)
                    AllowSellUploader.setAllowSellState(1, "accountCenter", null)
                }
            }
        }
    }

    override fun onOrientationChanged(rotation: Int) {
        super.onOrientationChanged(rotation)
        LogUtils.d("onOrientationChanged $rotation")
        // The container's parent must be a FrameLayout for this cast.
        val mlp = viewContainer.layoutParams as FrameLayout.LayoutParams

        // Landscape rotations clear the margin, and every other rotation uses notchInset as a top
        // margin. notchInset stays 0 until applyNotchMargins has found a notch.
        when (rotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                mlp.setMargins(0, 0, 0, 0)
            }
            else -> {
                mlp.setMargins(0, notchInset, 0, 0)
            }
        }

        viewContainer.layoutParams = mlp
    }

    override fun onStart() {
        super.onStart()
        LogUtils.d("PersonalInfoDialog onStart")
        if (!DeviceUtils.isLandscape(context)) {
            // The slide-in animation is set for showing and swapped for the slide-out style after
            // 350 ms, so a later dismiss slides out. Landscape keeps the default animations.
            window?.setWindowAnimations(R.style.NosdkRightInStyle)
            window?.decorView?.postDelayed({
                window?.setWindowAnimations(R.style.NosdkRightOutStyle)
            }, 350)
        }
        // User info must be bound before updateMarketingView, and margins are reapplied on each
        // show because the rotation may have changed.
        bindUserInfo()
        applyNotchMargins()

        sdkInfoView.visibility = View.GONE

        updateMarketingView()

    }

    private fun initView() {
        viewContainer = findViewById(R.id.view_container)
        backView = findViewById(R.id.tv_back)
        userNameView = findViewById(R.id.tv_user_name)
        userAccountView = findViewById(R.id.tv_user_account)
        userIconView = findViewById(R.id.iv_user_icon)
        loginChannelIconView = findViewById(R.id.iv_current_login_channel_icon)
        privacyContainer = findViewById(R.id.view_privacy)
        privacyView = findViewById(R.id.tv_privacy)
        doNotSellContainer = findViewById(R.id.view_do_not_sell)
        doNotSellView = findViewById(R.id.tv_do_not_sell)
        personalDataRequestContainer = findViewById(R.id.view_personal_data_request)
        personalDataRequestView = findViewById(R.id.tv_personal_data_request)
        migrateAccountView = findViewById(R.id.tv_migrate_account)
        logoutView = findViewById(R.id.tv_logout)

        marketingContainer = findViewById(R.id.view_manage_marketing_contianer)
        marketingSwitch = findViewById(R.id.view_manage_marketing_switch)
        marketingSwitchButton = findViewById(R.id.view_manage_marketing_switch_button)
        marketingText = findViewById(R.id.view_manage_marketing_switch_consent)
    }

    /**
     * Fills the header from the current user, if there is one, and sets the labels, row visibility
     * and text sizes from SdkConfigHolder. With no current user the header views keep their layout
     * defaults.
     */
    private fun bindUserInfo() {
        val user = AppDataStore.getInstance().currentUser

        user?.let {
            ImageUtils.displayCircleImage(
                userIconView,
                it.channelUserIconUrl,
                R.drawable.n_sdk_default_user_icon
            )

            // Guest and Wellevex-channel users always get a fixed greeting. Other channels show the
            // channel user name, or the generic greeting when that name is null or blank.
            val wlcText: String = when {
                it.loginChannel == ChannelType.LOGIN_GUEST.channelId ->
                    getString(R.string.n_sdk_welcome_guest_player)
                it.loginChannel == ChannelType.LOGIN_WELLEVEX_163.channelId -> {
                    getString(R.string.n_sdk_welcome_player)
                }
                else -> {
                    it.channelUserName.let { name ->
                        if (name.isNullOrBlank()) {
                            getString(R.string.n_sdk_welcome_player)
                        } else {
                            name
                        }
                    }
                }
            }
            userNameView.text = wlcText


            val channelAccount = it.channelUserAccount
            // The account is shown only when it is not blank, and either the login is through the
            // Wellevex channel or the user has not opted out.
            if (!channelAccount.isNullOrBlank() && (it.loginChannel == ChannelType.LOGIN_WELLEVEX_163.channelId || !UserPrivacyHelper.isOptOut(
                    context
                ))
            ) {
                userAccountView.visibility = View.VISIBLE
                userAccountView.text = it.channelUserAccount
            } else {
                userAccountView.visibility = View.GONE
            }

            // Channels without an icon map to 0, which hides the icon view instead of loading an
            // invalid resource.
            val loginChannelIcon = when (it.loginChannel) {
                ChannelType.LOGIN_FACE_BOOK.channelId -> R.drawable.n_sdk_channel_facebook_icon
                ChannelType.LOGIN_GOOGLE_PLAY.channelId -> R.drawable.n_sdk_channel_google_icon
                ChannelType.LOGIN_WELLEVEX_163.channelId -> R.drawable.n_sdk_channel_wellevex_icon
                ChannelType.LOGIN_SNAP_CHAT.channelId -> R.drawable.n_sdk_channel_snapchat_icon
                else -> {
                    0
                }
            }

            if (loginChannelIcon != 0) {
                loginChannelIconView.visibility = View.VISIBLE
                loginChannelIconView.setImageResource(loginChannelIcon)
            } else {
                loginChannelIconView.visibility = View.GONE
            }
        }

        backView.text = ResourceUtils2.getString(R.string.n_sdk_back)
        logoutView?.visibility = logoutVisibility
        logoutView?.text = getString(R.string.n_sdk_logout)
        privacyView.text = getString(R.string.n_sdk_privacy)

        // Bolds the privacy label only when the resolved game locale is Korean.
        if (GameLanguage.getLocale(GameConfig.gameLanguage).language == Locale.KOREAN.language) {
            privacyView.typeface = Typeface.DEFAULT_BOLD
        }

        val configHolder = SdkConfigHolder
        // Uses the same condition as bindClickListeners: doNotSellSwitch must be 1 and the region
        // must be CCPA. The row is shown only when its click listener was attached.
        doNotSellContainer.visibility =
            if (configHolder.doNotSellSwitch == 1 && configHolder.lawRegion == LawRegions.LAW_REGION_CCPA) {
                LogUtils.d("It is CCPA region, show do not sell my info button.")
                View.VISIBLE
            } else {
                View.GONE
            }

        if (configHolder.deleteAccountSwitch == 1) {
            personalDataRequestView.text = getString(R.string.n_sdk_personal_data_request)
            personalDataRequestContainer.visibility = View.VISIBLE
        } else {
            personalDataRequestContainer.visibility = View.GONE
        }

        // The size is applied in pixels because the dimension is already resolved to pixels, so it
        // is not scaled a second time.
        val textSizePx =
            ResourceUtils2.getDimensionPixelSize(R.dimen.n_sdk_text_size_personal_info_setting)

        LogUtils.d("SettingTextSize = $textSizePx")
        privacyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx.toFloat())
        doNotSellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx.toFloat())
        personalDataRequestView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx.toFloat())
        migrateAccountView.text = getString(R.string.n_sdk_transfer_account)
    }

    /**
     * Tap-counter state for the hidden info gesture on the logo. A lastClickTime of 0 makes the
     * first tap always start a new run.
     */
    private var lastClickTime = 0L
    private var clickCount = 0

    /**
     * 获取UDID, 调用GoogleService拿advertisingID,
     * advertisingID = “” if optOut
     */
    private fun fetchUdidAndShowInfo() {
        // Builds one formatted string of ad ID, UDID, Android ID, account ID, a fixed SDK version
        // label and the app version. It appends the server version when present and always appends
        // the current environment name, then encodes the result and shows it.
        UDIDUtils.getUDID(context) { udid ->
            if (!UserPrivacyHelper.isOptOut(context)) {
                LogUtils.d("user not optOut, showSdkInfo with advertisingID")
                // The ad ID is requested only for users who have not opted out, so the second
                // lookup is nested inside the UDID callback.
                UDIDUtils.getAdIdFromGoogleService(context) { advertisingId ->
                    var sdkInfo = String.format(
                        getString(R.string.n_sdk_sdk_info),
                        advertisingId,
                        udid,
                        DeviceUtils.getAndroidID(context),
                        AppDataStore.getInstance().currentUser?.accountId,
                        "1.24.0",
                        DeviceUtils.getVersionName(context)
                    )
                    // The Server_Version line is added only when serverVersion is not blank.
                    if (SdkConfigHolder.serverVersion.isNotBlank())
                        sdkInfo = "$sdkInfo\nServer_Version: ${SdkConfigHolder.serverVersion}"
                    sdkInfo = "$sdkInfo\nEnvironment: ${EnvApiManager.getCurrentEnv().name}"
                    LogUtils.d("sdkInfo = $sdkInfo")
                    // The text is encrypted through SecurityUtils and Base64-encoded with NO_WRAP,
                    // so the view shows one unbroken line that copies cleanly.
                    sdkInfo = SecurityUtils.safeBase64Encode(
                        SecurityUtils.getAES128Encode(
                            "AES_KEY_16_BYTES".toByteArray(), sdkInfo.toByteArray()
                        ), Base64.NO_WRAP
                    )
                    LogUtils.d("sdkInfo = $sdkInfo")
                    // The view is updated through ThreadHelper.postUIThread, so this code does not
                    // depend on the thread that ran the callback.
                    ThreadHelper.postUIThread {
                        sdkInfoView.text = sdkInfo
                        sdkInfoView.visibility = View.VISIBLE
                    }
                }
            } else {
                LogUtils.d("user optOut, showSdkInfo with not advertisingID")
                // The opt-out path builds the same string with an empty ad ID and skips the ad ID
                // lookup entirely.
                var sdkInfo = String.format(
                    getString(R.string.n_sdk_sdk_info),
                    "",
                    udid,
                    DeviceUtils.getAndroidID(context),
                    AppDataStore.getInstance().currentUser?.accountId,
                    "1.24.0",
                    DeviceUtils.getVersionName(context)
                )
                if (SdkConfigHolder.serverVersion.isNotBlank())
                    sdkInfo = "$sdkInfo\nServer_Version: ${SdkConfigHolder.serverVersion}"
                sdkInfo = "$sdkInfo\nEnvironment: ${EnvApiManager.getCurrentEnv().name}"
                LogUtils.d("sdkInfo = $sdkInfo")
                sdkInfo = SecurityUtils.safeBase64Encode(
                    SecurityUtils.getAES128Encode(
                        "AES_KEY_16_BYTES".toByteArray(), sdkInfo.toByteArray()
                    ), Base64.NO_WRAP
                )
                LogUtils.d("sdkInfo = $sdkInfo")
                ThreadHelper.postUIThread {
                    sdkInfoView.text = sdkInfo
                    sdkInfoView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * When the PIN dialog reports that it has gained focus, system UI is hidden again on this
     * dialog's window.
     */
    private val pinOnFocusChangeListener = object : PersonalDataRequestDialog.WindowFocusListener {
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            if (hasFocus) {
                WindowUtils.hideSystemUI(window)
            }
        }
    }

    /**
     * Back, privacy and logout are always clickable. The do-not-sell and data-request rows get a
     * listener only under the config conditions that also make them visible.
     */
    private fun bindClickListeners() {
        backView.setOnClickListener(this)
        privacyContainer.setOnClickListener(this)
        logoutView?.setOnClickListener(this)
        val configHolder = SdkConfigHolder
        if (configHolder.doNotSellSwitch == 1 && configHolder.lawRegion == LawRegions.LAW_REGION_CCPA) {
            doNotSellContainer.setOnClickListener(this)
        }
        if (configHolder.deleteAccountSwitch == 1) {
            personalDataRequestContainer.setOnClickListener(this)
        }
    }

    /**
     * Notch inset in pixels, recorded by applyNotchMargins and reused by onOrientationChanged.
     */
    private var notchInset = 0
    override fun onClick(v: View?) {
        when (v) {
            backView -> dismiss()
            privacyContainer -> {
                // The TaiWan SDK reads its URL from manifest meta-data. Otherwise && binds tighter
                // than ||, so the Korean URL applies for KOREA, or for SYSTEM when the device
                // language is "ko".
                val url: String = if (GameConfig.isTaiWanSdk) {
                    ManifestUtils.getApplicationMetaDataStringValue(
                        mContext,
                        "com.wellevex.nosdk.specialPrivacyUrl"
                    ).also {
                        LogUtils.d("It's TaiWanSdk, use the taiwan privacy url: $it")
                    }
                } else if (GameConfig.gameLanguage == GameLanguage.KOREA || GameConfig.gameLanguage == GameLanguage.SYSTEM && Locale.getDefault().language == "ko") {
                    getString(R.string.n_sdk_privacy_url_kr)
                } else {
                    getString(R.string.n_sdk_privacy_url)
                }
                AppUtils.goToOutsideWeb(mContext, url)
            }
            logoutView -> {
                // The positive button calls the logout callback and then closes this dialog. The
                // negative button closes only the alert.
                val alertDialog = AlertDialog.Builder(
                    mContext,
                    R.style.NosdkTipsDialogTheme
                ).setMessage(getString(R.string.n_sdk_logout_dialog_message))
                    .setPositiveButton(getString(R.string.n_sdk_sure)) { _: DialogInterface, _: Int ->
                        logoutButtonClickListener()
                        dismiss()
                    }
                    .setNegativeButton(getString(R.string.n_sdk_cancel)) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }
                    .setCancelable(false)
                alertDialog.show()
            }
            doNotSellContainer -> {
                val url: String = getString(R.string.n_sdk_do_not_sell_url)
                AppUtils.goToOutsideWeb(mContext, url)
            }
            personalDataRequestContainer -> {
                // Stops a second request while the PIN dialog is already on screen.
                if (pinDialog?.isShowing == true) {
                    return
                }
                // Runs on the main dispatcher, so the loading dialog, toast and PIN dialog can be
                // touched directly between suspensions.
                GlobalScope.launch(Dispatchers.Main) {
                    val user = AppDataStore.getInstance().currentUser ?: return@launch
                    // cachedPin is overwritten with the result, so a failed fetch stores a blank
                    // value, shows the network-error toast and forces a new request next time.
                    cachedPin = fetchPin(user)
                    if (cachedPin.isBlank()) {
                        ToastUtils.showToast(
                            mActivity,
                            getString(com.wellevex.nosdk.R.string.n_sdk_network_error)
                        )
                        return@launch
                    }

                    // The dialog is created once and then reused. The focus listener is attached
                    // only at creation.
                    if (pinDialog == null) {
                        pinDialog = PersonalDataRequestDialog(mActivity)
                        pinDialog?.setWindowFocusListener(pinOnFocusChangeListener)
                    }

                    pinDialog?.setPinCode(cachedPin)
                    pinDialog?.show()
                }
            }
        }
    }

    /**
     * Applies the value now if the view exists and stores it for bindUserInfo to apply on the next
     * onStart.
     */
    fun setLogoutVisibility(visibility: Int) {
        logoutView?.visibility = visibility
        logoutVisibility = visibility
    }

    private fun applyNotchMargins() {
        // Reads the rotation of the host activity's display, because margins depend on which edge
        // the cutout is on.
        val rotation = mActivity.windowManager.defaultDisplay.rotation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android P 刘海屏、水滴屏全面屏幕适配方案
            // Handle notch displays

            val window: Window = mActivity.window
            val decorView: View = window.decorView

            // rootWindowInsets or the cutout can be null, for example with no cutout or before
            // attachment, and in that case neither the margins nor notchInset change.
            val displayCutout = decorView.rootWindowInsets?.displayCutout

            if (displayCutout != null) {
                LogUtils.d("Handle API >= Android P Notch.")
                val mlp = viewContainer.layoutParams as FrameLayout.LayoutParams
                when (rotation) {
                    Surface.ROTATION_90 -> {
                        mlp.setMargins(displayCutout.safeInsetLeft, 0, 0, 0)
                        notchInset = displayCutout.safeInsetLeft
                    }

                    // At 270 degrees no margin is applied, but notchInset still records the right
                    // inset.
                    Surface.ROTATION_270 -> {
                        mlp.setMargins(0, 0, 0, 0)
                        notchInset = displayCutout.safeInsetRight
                    }

                    else -> {
                        mlp.setMargins(0, displayCutout.safeInsetTop, 0, 0)
                        notchInset = displayCutout.safeInsetTop
                    }
                }

                viewContainer.layoutParams = mlp
            }

        } else if (NotchUtils.hasNotchInScreenUnderAndroidP(mActivity)) {
            LogUtils.d("Handle API < Android P Notch.")
            // Below Android P the status bar height serves as the inset and is laid out the same
            // way by rotation.
            notchInset = DeviceUtils.getStatusBarHeight(mActivity)

            val mlp = viewContainer.layoutParams as FrameLayout.LayoutParams
            when (rotation) {
                Surface.ROTATION_90 -> {
                    mlp.setMargins(notchInset, 0, 0, 0)
                }

                Surface.ROTATION_270 -> {
                    mlp.setMargins(0, 0, 0, 0)
                }

                else -> {
                    mlp.setMargins(0, notchInset, 0, 0)
                }
            }

            viewContainer.layoutParams = mlp
        }
    }

    /**
     * Consent state: null means unknown, 1 means allowed, and any other value means not allowed.
     * It is set by the switch, by the server result and by setAllowSellState.
     */
    private var allowSellState: Int? = null
    fun setAllowSellState(sellState: Int?) {
        LogUtils.d("personal info setAllowSellState => $sellState")
        allowSellState = sellState
    }

    /**
     * Exits early for under-age users or when showAllowSellSwitch is 0, leaving the switch as it
     * is. Only when the state is unknown does it query the server.
     */
    fun updateMarketingView() {
        if (AppDataStore.getInstance().ageGateSelectedInfo?.type == AgeGateTypes.TYPE_UNDER_AGE) {
            LogUtils.d("updateMarketingView, ignore, user under age")
            return
        }
        if (SdkConfigHolder.allowSellConfig.showAllowSellSwitch == 0) {
            LogUtils.d("updateMarketingView, ignore, the showAllowSellSwitch is close")
            return
        }
        LogUtils.d("updateMarketingView")
        var isAllowed = true
        val sellState = allowSellState
        // With no known state, the stored boolean (default false) is applied now and the server
        // value is requested in the background. The server result can later overwrite both the
        // switch and the stored value.
        if (sellState == null) {
            isAllowed = SpUtils.getBoolean(context, allowSellStateKey, false)
            LogUtils.d("updateMarketingView getAllowSellState and update state")
            AllowSellUploader.getAllowSellState(object : OnSdkCallback<Int> {
                override fun onFailed(code: Int, msg: String?) {
                    LogUtils.e("getAllowSellState fail, code = $code, msg = $msg")
                }

                // Only data equal to 1 counts as allowed. The switch and preference are written
                // only when they differ from the server value.
                override fun onSuccess(data: Int) {
                    if (data != null) {
                        allowSellState = data
                    }
                    val allowed = data == 1
                    LogUtils.d("getAllowSellState success => $allowed")
                    if (marketingSwitch.isChecked != allowed) {
                        LogUtils.d("updateMarketingView => $allowed")
                        marketingSwitch.isChecked = allowed
                        SpUtils.putBoolean(context, allowSellStateKey, allowed)
                    }
                }
            })
        } else if (sellState != 1) {
            // Any known state other than 1 is shown as not allowed. For example, state 2 gives an
            // unchecked switch.
            isAllowed = false
        }
        // Skips the write when the switch already matches, so the preference is written only on a
        // change.
        if (marketingSwitch.isChecked == isAllowed) {
            LogUtils.d("updateMarketingView ignore")
            return
        }
        LogUtils.d("updateMarketingView => $isAllowed")
        marketingSwitch.isChecked = isAllowed
        SpUtils.putBoolean(context, allowSellStateKey, isAllowed)
    }

    /**
     * Lazily created PIN dialog, and cleared in dismiss.
     */
    private var pinDialog: PersonalDataRequestDialog? = null

    companion object {
        /**
         * Shared by every instance and kept after dismissal, so a reopened dialog for the same
         * account reuses the PIN without a network call.
         */
        private var cachedAccountId = ""
        private var cachedPin = ""
    }

    /**
     * Requests a new PIN only when the account differs from the cached one or no PIN is cached.
     * For example, a second request for the same account with a stored PIN returns it at once.
     */
    private suspend fun fetchPin(user: User): String {
        if (user.accountId != cachedAccountId || cachedPin.isBlank()) {
            cachedAccountId = user.accountId
            val loadingDialog = LoadingDialog(mActivity)
            loadingDialog.show()
            // The user's token must be non-null here. A loading dialog covers the suspending
            // request and is dismissed once it returns.
            val result = SuspendNetApi.requestByToken(user.token!!)
            loadingDialog.dismiss()
            // A PIN is returned only when the request succeeds and its data is a JSONObject with a
            // "pin" field. Every other outcome yields an empty string.
            return if (result.isSuccess) {
                (result.data as? JSONObject)?.optString("pin", "") ?: ""
            } else {
                ""
            }
        }

        return cachedPin
    }

    /**
     * Registers the dialog that receives consent changes and is closed after an account transfer.
     */
    fun setSellStateListener(centerDialog: PersonalCenterDialog) {
        sellStateListener = centerDialog
    }

}
