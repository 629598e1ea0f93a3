/*
 * Composite login-channel button that inflates its own layout of icon, label, checked mark and
 * recent label. It reads its icon, text and click interval from XML attributes. Every constructor
 * runs applyAttributes, so the child views exist before any setter is used. Click listeners are
 * wrapped to drop repeated taps within the interval, selection toggles the checked mark, and
 * refreshLabels reloads both labels from string resources.
 */
package com.wellevex.nosdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.utils.ResourceUtils2

class LoginChannelButton: RelativeLayout {

    companion object {
    }

    private var channelIconView: ImageView? = null
    private var channelTextView: TextView? = null
    /**
     * Set only by setChannelText(Int), and read back by refreshLabels.
     */
    private var channelTextId: Int = 0
    private var checkedIconView: ImageView? = null
    private var recentTextView: TextView? = null

    // click interval time, in millisecond.
    private var clickIntervalMillis = 300

    constructor (context: Context) : super(context) {
        applyAttributes(context, null)
    }

    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(context, attrs)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Passes the state on to the label so it is drawn disabled as well.
        channelTextView?.isEnabled = enabled
    }

    /**
     * The real listener is wrapped in a throttle. Passing null sets nothing and leaves any earlier
     * listener in place.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        if (l != null) {
            super.setOnClickListener(object : OnClickListener {
                // Belongs to each wrapper, so every setOnClickListener call starts with a fresh
                // timer.
                private var lastClickMillis: Long = 0

                override fun onClick(v: View?) {
                    LogUtils.d("LoginChannelButton Click. ${channelTextView?.text}")
                    val nowClickMillis = System.currentTimeMillis()
                    // With a 300 ms interval, a click at t=1000 runs because last is 0, one at
                    // 1200 is dropped since 200 <= 300 and does not move lastClickMillis, and one
                    // at 1350 runs since 350 > 300. If the clock reads earlier than the last
                    // click, the click runs. The interval is read at click time, so
                    // setClickIntervalMillisecond also affects listeners already set.
                    if (nowClickMillis > lastClickMillis && nowClickMillis - lastClickMillis <= clickIntervalMillis) {
                        LogUtils.d("Click miss.")
                        return
                    }
                    lastClickMillis = nowClickMillis
                    l.onClick(v)
                }
            })
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            checkedIconView?.visibility = View.VISIBLE
        } else {
            checkedIconView?.visibility = View.GONE
        }
    }

    fun setChannelIcon(iconRes: Int) {
        channelIconView?.setImageResource(iconRes)
    }

    fun setChannelText(text: String) {
        channelTextView?.text = text
    }

    fun setChannelText(resId: Int) {
        channelTextId = resId
        channelTextView?.text = ResourceUtils2.getString(resId)
    }

    fun setClickIntervalMillisecond(intervalMills: Int) {
        clickIntervalMillis = intervalMills
    }

    fun setRecentTextVisibility(isVisible: Boolean) {
        if (isVisible) {
            recentTextView?.visibility = View.VISIBLE
        } else {
            recentTextView?.visibility = View.GONE
        }
    }

    @Suppress("ResourceType")
    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.n_sdk_login_channel_button, this, true)

        setBackgroundResource(R.drawable.n_sdk_bg_login_channel_button)
        setPadding(-2, -2, -2, 0)
        isClickable = true
        channelIconView = findViewById(R.id.iv_channel_icon)
        channelTextView = findViewById(R.id.tv_channel)
        checkedIconView = findViewById(R.id.iv_checked_icon)
        recentTextView = findViewById(R.id.tv_recent)

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.LoginChannelButton)
            channelIconView?.setImageResource(ta.getResourceId(R.styleable.LoginChannelButton_channel_icon, 0))
            // getText falls back to the channel_text string when channel_text_id is absent (0) or
            // not found, so the id attribute takes precedence when both are given.
            val text = ta.getResourceId(R.styleable.LoginChannelButton_channel_text_id, 0).let { resId ->
                resources.getText(resId, ta.getString(R.styleable.LoginChannelButton_channel_text))
            }
            channelTextView?.text = text
            // Defaults to 300 ms when the attribute is absent, matching the field's initial value.
            clickIntervalMillis = ta.getInt(R.styleable.LoginChannelButton_click_interval_millisecond, 300)
            // Recycled only after every attribute has been read.
            ta.recycle()
        }
    }

    /**
     * Reloads the label from the id last passed to setChannelText(Int), and the recent label from
     * its fixed string.
     */
    fun refreshLabels() {
        channelTextView?.text = ResourceUtils2.getString(channelTextId)
        recentTextView?.text = ResourceUtils2.getString(R.string.n_sdk_recent)

    }
}
