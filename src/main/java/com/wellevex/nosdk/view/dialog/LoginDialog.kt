/*
 * Shows a full-screen login chooser whose buttons come from SdkConfigHolder.loginChannels, keeping
 * only the channels that GameConfig enables. The button matching AppDataStore's last login channel
 * is marked as recent. A click reports its ChannelType to channelListener: Snapchat and guest
 * choices dismiss the dialog, while the others only hide the button container so animateIn can
 * bring it back later. show and animateIn both refresh the recent mark and slide the container in,
 * while dispatchDismiss and back press slide it out and dismiss when the animation ends. The
 * button fields are filled during onCreate and used later by refreshRecentTag and onStart.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.channel.ChannelCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.widget.LoginChannelButton
import com.wellevex.nosdk.widget.OmniLinearLayout
import com.wellevex.nosdk.widget.OmniTextView

class LoginDialog(
    activity: Activity,
    private val channelListener: ChannelCallback?
) : BaseDialog(activity, R.style.NosdkFullscreenDialog) {

    /**
     * This is a single-method interface, so callers can pass a lambda. It is told of a back press
     * right after the exit animation starts.
     */
    fun interface OnBackPressedListener {

        fun onBackPressed()
    }

    private var facebookButton: LoginChannelButton? = null
    private var googleButton: LoginChannelButton? = null
    private var wellevex163Button: LoginChannelButton? = null
    private var snapChatButton: LoginChannelButton? = null
    private var extraButton: LoginChannelButton? = null
    private var guestTextView: OmniTextView? = null
    private var buttonContainer: OmniLinearLayout? = null
    private var backPressedListener: OnBackPressedListener? = null
    /**
     * Holds the stored channel id whose button currently shows the recent mark. It is compared
     * with ChannelType.channelId values, not with ChannelType instances.
     */
    private var lastChannelId: Int = 0

    init {
        enableHideSystemUI = true
        // Read once here, and read again by refreshRecentTag whenever the store holds a different
        // id.
        lastChannelId = AppDataStore.getInstance().lastLoginChannelId
    }

    fun setOnBackPressedListener(listener: OnBackPressedListener?) {
        backPressedListener = listener
    }

    private fun disableCancelOnTouchOutside() {
        setCanceledOnTouchOutside(false)
    }

    private fun setupChannelButtons() {
        LogUtils.e("Last = $lastChannelId")
        buttonContainer = findViewById(R.id.layout_button_container)
        // Icons and texts exist for the four channel types that the enable check below can accept.
        val channelImageResMap = hashMapOf(
            ChannelType.LOGIN_FACE_BOOK to R.drawable.n_sdk_channel_facebook_icon,
            ChannelType.LOGIN_GOOGLE_PLAY to R.drawable.n_sdk_channel_google_icon,
            ChannelType.LOGIN_WELLEVEX_163 to R.drawable.n_sdk_channel_wellevex_icon,
            ChannelType.LOGIN_SNAP_CHAT to R.drawable.n_sdk_channel_snapchat_icon
        )
        val channelTextMap = hashMapOf(
            ChannelType.LOGIN_FACE_BOOK to R.string.n_sdk_login_fb,
            ChannelType.LOGIN_GOOGLE_PLAY to R.string.n_sdk_login_gp,
            ChannelType.LOGIN_WELLEVEX_163 to R.string.n_sdk_login_wellevex,
            ChannelType.LOGIN_SNAP_CHAT to R.string.n_sdk_login_snapchat
        )
        // One LayoutParams instance is shared by every channel button, so all of them get the same
        // height and top margin.
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            mActivity.resources.getDimensionPixelSize(R.dimen.n_sdk_height_login_channel_button)
        )
        layoutParams.topMargin = mActivity.resources.getDimensionPixelSize(
            R.dimen.n_sdk_margin_top_login_channel_button
        )

        val list = SdkConfigHolder.loginChannels
        // Buttons are added in the order the config lists the channels. A null channel is skipped,
        // and any type other than the four known ones counts as disabled.
        for (channelConfigItem in list) {
            val channelId = channelConfigItem.channel ?: continue
            val isEnableChannel = when (channelId) {
                ChannelType.LOGIN_FACE_BOOK -> {
                    GameConfig.isEnableFacebookLogin
                }
                ChannelType.LOGIN_GOOGLE_PLAY -> {
                    GameConfig.isEnableGoogleLogin
                }
                ChannelType.LOGIN_WELLEVEX_163 -> {
                    GameConfig.isEnableWellevex163Login
                }
                ChannelType.LOGIN_SNAP_CHAT -> {
                    GameConfig.isEnableSnapChatLogin
                }
                else -> false
            }
            LogUtils.d("Channel = $channelId, enableLogin = $isEnableChannel")
            if (isEnableChannel) {
                val channelImage = channelImageResMap[channelId] ?: 0
                val channelName = channelTextMap[channelId] ?: 0
                LoginChannelButton(mActivity).run {
                    this.setChannelIcon(channelImage)
                    this.setChannelText(channelName)
                    this.setClickIntervalMillisecond(500)
                    // Snapchat dismisses the whole dialog, while other channels only hide the
                    // container, which show or animateIn make visible again. In both cases the
                    // listener is called afterwards.
                    this.setOnClickListener {
                        if (channelId == ChannelType.LOGIN_SNAP_CHAT) {
                            this@LoginDialog.dismiss()
                        } else {
                            buttonContainer?.visibility = View.GONE
                        }
                        channelListener?.onChannelSelected(channelId)
                    }
                    // Marks this button as recent when its channel id equals the stored last login
                    // id.
                    if (lastChannelId == channelId.channelId) {
                        this.setRecentTextVisibility(true)
                    }
                    buttonContainer?.addView(this, layoutParams)
                    // Keeps a reference per channel for refreshRecentTag and onStart. If the
                    // config lists a channel twice, the later button replaces the earlier one in
                    // the field.
                    when (channelId) {
                        ChannelType.LOGIN_FACE_BOOK -> {
                            facebookButton = this
                        }
                        ChannelType.LOGIN_GOOGLE_PLAY -> {
                            googleButton = this
                        }
                        ChannelType.LOGIN_WELLEVEX_163 -> {
                            wellevex163Button = this
                        }
                        ChannelType.LOGIN_SNAP_CHAT -> {
                            snapChatButton = this
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        val guestLoginView = OmniTextView(mActivity).apply {
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            this.text = getString(R.string.n_sdk_login_guest)
            this.setAutoLinkMask(Linkify.ALL)
            // Assigning flags replaces all paint flags with underline only, so anti-aliasing is
            // turned back on in the next line.
            this.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            this.paint.isAntiAlias = true
            this.gravity = Gravity.CENTER
            this.setTextColor(Color.WHITE)
            val p = DeviceUtils.dpToPx(mActivity, 1)
            this.setPadding(p, p, p, p)
            // Guest login dismisses the dialog before reporting LOGIN_GUEST.
            this.setOnClickListener {
                dismiss()
                channelListener?.onChannelSelected(ChannelType.LOGIN_GUEST)
            }
        }
        val layoutParamsGuest = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParamsGuest.topMargin = DeviceUtils.dpToPx(mActivity, 20)
        layoutParamsGuest.gravity = Gravity.CENTER
        guestTextView = guestLoginView
        buttonContainer?.addView(guestLoginView, layoutParamsGuest)
    }

    fun dispatchDismiss() {
        // Child clicks are flagged off for the exit animation, and animateIn and show clear the
        // flag again. The dialog is dismissed only when the animation ends.
        buttonContainer?.disableChildViewClick = true
        val animOut = AnimationUtils.loadAnimation(context, R.anim.n_sdk_out_bottom)
        animOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                this@LoginDialog.dismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        buttonContainer?.startAnimation(animOut)
    }

    private fun refreshRecentTag() {
        // Returns early while the stored id still matches. Otherwise it clears the mark on the old
        // button, reads the store again, and sets the mark on the new button. For example, if the
        // mark was on Google and the store now holds Facebook's id, Google's tag is hidden and
        // Facebook's is shown. Ids that match none of the four buttons, or channels that have no
        // button, change no tag.
        if (lastChannelId == AppDataStore.getInstance().lastLoginChannelId) {
            return
        }
        if (lastChannelId == ChannelType.LOGIN_FACE_BOOK.channelId) {
            facebookButton?.setRecentTextVisibility(false)
        } else if (lastChannelId == ChannelType.LOGIN_GOOGLE_PLAY.channelId) {
            googleButton?.setRecentTextVisibility(false)
        } else if (lastChannelId == ChannelType.LOGIN_WELLEVEX_163.channelId) {
            wellevex163Button?.setRecentTextVisibility(false)
        } else if (lastChannelId == ChannelType.LOGIN_SNAP_CHAT.channelId) {
            snapChatButton?.setRecentTextVisibility(false)
        }
        lastChannelId = AppDataStore.getInstance().lastLoginChannelId
        if (lastChannelId == ChannelType.LOGIN_FACE_BOOK.channelId) {
            facebookButton?.setRecentTextVisibility(true)
        } else if (lastChannelId == ChannelType.LOGIN_GOOGLE_PLAY.channelId) {
            googleButton?.setRecentTextVisibility(true)
        } else if (lastChannelId == ChannelType.LOGIN_WELLEVEX_163.channelId) {
            wellevex163Button?.setRecentTextVisibility(true)
        } else if (lastChannelId == ChannelType.LOGIN_SNAP_CHAT.channelId) {
            snapChatButton?.setRecentTextVisibility(true)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // After super.dismiss, calls recycle on the bitmap held by mBackgroundImgSource, if there
        // is one.
        mBackgroundImgSource?.bitmap?.recycle()
    }

    fun animateIn() {
        refreshRecentTag()
        buttonContainer?.visibility = View.VISIBLE
        buttonContainer?.disableChildViewClick = false
        val animIn = AnimationUtils.loadAnimation(context, R.anim.n_sdk_in_bottom)
        buttonContainer?.startAnimation(animIn)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the dialog closes through the exit animation. The
        // listener is notified right away, before the animation ends.
        dispatchDismiss()
        backPressedListener?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = getWindow()
        // setContentView comes before the findViewById calls below. If getWindow returns null, the
        // sizing and the tinted background are skipped.
        setContentView(R.layout.n_sdk_dialog_login)
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams

            val progressBg = ColorDrawable(Color.BLACK)
            LogUtils.d("LoginContainerBackgroundOpacity = ${GameConfig.loginContainerBackgroundOpacity}")
            // The opacity is scaled to the 0–255 range and truncated, so 0.5 gives 127.
            val alpha = (GameConfig.loginContainerBackgroundOpacity * 255).toInt()
            LogUtils.d("alpha = $alpha")
            progressBg.alpha = alpha
            findViewById<ConstraintLayout>(R.id.view_container)
                .background = progressBg
        }

        disableCancelOnTouchOutside()
        // Buttons are built only here, and later shows reuse them.
        setupChannelButtons()
        WindowUtils.hideSystemUI(window)
    }

    override fun onStart() {
        super.onStart()
        // Re-applies the labels of every built button, and the guest text, on each start.
        facebookButton?.refreshLabels()
        googleButton?.refreshLabels()
        wellevex163Button?.refreshLabels()
        snapChatButton?.refreshLabels()
        extraButton?.refreshLabels()
        guestTextView?.text = getString(R.string.n_sdk_login_guest)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only gains of focus are forwarded to the host activity.
        if (hasFocus) {
            mActivity.onWindowFocusChanged(true)
        }
    }

    override fun show() {
        // On the first show, super.show runs onCreate, so the buttons exist before the recent mark
        // is refreshed and the container slides in.
        super.show()
        refreshRecentTag()
        buttonContainer?.visibility = View.VISIBLE
        buttonContainer?.disableChildViewClick = false
        val animIn = AnimationUtils.loadAnimation(context, R.anim.n_sdk_in_bottom)
        buttonContainer?.startAnimation(animIn)
    }
}
