/*
 * Wraps one MaxAdView for a single ad unit and attaches it to the activity's content as a
 * FrameLayout child, placed either by a position code (gravity) or by pixel offsets, with margins
 * taken from the display cutout. createAd builds the view and fixes its size and placement; loadAd
 * needs that view, and show/hide toggle its visibility and auto-refresh. destroy detaches and
 * releases it. The internal listener forwards every SDK event to the caller's listener. For
 * adaptive banners it also rebuilds the layout when a loaded ad's height differs from the stored
 * one. Width, height, position code, offsets and insets are read together each time the
 * layoutParams getter runs.
 */
package com.wellevex.ad.platform.max.manager.banner

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.wellevex.ad.bean.WellevexAdSize
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.utils.AnrUtils
import com.wellevex.ad.utils.BannerAdUtils
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper
import kotlin.math.max

class BannerAd(private val activity: Activity, private val unitId: String) {
    /**
     * Read on every callback by the internal listener, so it can be set before or after createAd.
     */
    private var adListener: MaxAdViewAdListener? = null
    /**
     * Read only inside createAd when the view is built, so it must be set before createAd to reach
     * the SDK view.
     */
    private var maxAdRevenueListener: MaxAdRevenueListener? = null
    /**
     * Null until createAd succeeds and again after destroy; createAd does nothing while this is
     * non-null.
     */
    private var adView: MaxAdView? = null

    //真实宽高
    private var width = ViewGroup.LayoutParams.MATCH_PARENT
    /**
     * Hold pixels when the requested size was positive; zero or negative requested sizes are kept
     * as given, so -1 and -2 keep their LayoutParams meaning of match and wrap.
     */
    private var height = ViewGroup.LayoutParams.WRAP_CONTENT

    private var isShowing = false
    /**
     * -1 selects offset placement; any other value is turned into a gravity by BannerAdUtils.
     */
    private var mPositionCode = -1
    /**
     * Added straight to pixel margins and used only while mPositionCode is -1.
     */
    private var mHorizontalOffset = 0
    private var mVerticalOffset = 0

    //高度是否为 wrap_content
    private var isHeightWrapContent = false
    /**
     * Adaptive height in dp last applied; each loaded ad's height is compared against it.
     */
    private var heightDp = 0

    /**
     * Cutout margins in pixels, all zero when no cutout is reported.
     */
    private class Insets {
        var top = 0
        var bottom = 0
        var left = 0
        var right = 0
    }

    private val maxAdViewAdListener: MaxAdViewAdListener = object : MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            adListener?.onAdLoaded(ad)
            // Example: heightDp is 50 and an ad loads at 90 dp, so height becomes dpToPx(90) and
            // the layout is rebuilt; an equal height changes nothing.
            if (isHeightWrapContent) {
                //如果发生变化，修改高度
                if (ad.size.height != heightDp) {
                    LogUtils.d("Update the banner heightDp = ${ad.size.height}")
                    heightDp = ad.size.height
                    height = AppLovinSdkUtils.dpToPx(activity, heightDp)
                    // The getter rebuilds gravity and margins from the current fields together
                    // with the new height.
                    ThreadHelper.postUIThread {
                        adView?.layoutParams = layoutParams
                    }
                }
            }
        }

        override fun onAdDisplayed(ad: MaxAd) {
            adListener?.onAdDisplayed(ad)
            AnrUtils.updateAdCurrentInfo(activity, Mediation.MAX.label, ad.networkName, "banner", ad.creativeId)
        }

        override fun onAdHidden(ad: MaxAd) {
            adListener?.onAdHidden(ad)
        }

        override fun onAdClicked(ad: MaxAd) {
            adListener?.onAdClicked(ad)
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            adListener?.onAdLoadFailed(adUnitId, error)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            adListener?.onAdDisplayFailed(ad, error)
        }

        override fun onAdExpanded(ad: MaxAd) {
            adListener?.onAdExpanded(ad)
        }

        override fun onAdCollapsed(ad: MaxAd) {
            adListener?.onAdCollapsed(ad)
        }
    }

    fun setAdListener(listener: MaxAdViewAdListener) {
        adListener = listener
    }

    fun setAdRevenueListener(listener: MaxAdRevenueListener) {
        maxAdRevenueListener = listener
    }

    /**
     * Does nothing when a view already exists or adSize is null; the view starts GONE, so nothing
     * is visible until show.
     */
    fun createAd(adSize: WellevexAdSize?, position: Int) {
        if (adView == null && adSize != null) {
            val maxAdView = MaxAdView(unitId, activity)
            maxAdView.setListener(maxAdViewAdListener)
            maxAdView.setRevenueListener(maxAdRevenueListener)
            maxAdView.visibility = View.GONE
            // Example: width 320 dp becomes convertDpToPixel(320) pixels, while -1 stays -1 and
            // fills the parent.
            width = if (adSize.width > 0) BannerAdUtils.convertDpToPixel(1.0f * adSize.width).toInt() else adSize.width
            height = if (adSize.height > 0) BannerAdUtils.convertDpToPixel(1.0f * adSize.height).toInt() else adSize.height
            mPositionCode = position
            // type 1: adaptive banner
            if (adSize.type == 1) {
                isHeightWrapContent = true
                heightDp = (if (adSize.width > 0) MaxAdFormat.BANNER.getAdaptiveSize(adSize.width, activity) else MaxAdFormat.BANNER.getAdaptiveSize(activity)).height
                height = AppLovinSdkUtils.dpToPx(activity, heightDp)
                maxAdView.setExtraParameter("adaptive_banner", "true")
            }
            // layoutParams is computed here from the fields set above, so those assignments must
            // come first.
            activity.addContentView(maxAdView, layoutParams)
            adView = maxAdView
        }
    }

    /**
     * Leaves mPositionCode at -1, so the layoutParams getter places the view by the x and y
     * offsets.
     */
    fun createAd(adSize: WellevexAdSize?, x: Int, y: Int) {
        if (adView == null && adSize != null) {
            val maxAdView = MaxAdView(unitId, activity)
            maxAdView.setListener(maxAdViewAdListener)
            maxAdView.setRevenueListener(maxAdRevenueListener)
            maxAdView.visibility = View.GONE
            width = if (adSize.width > 0) BannerAdUtils.convertDpToPixel(1.0f * adSize.width).toInt() else adSize.width
            height = if (adSize.height > 0) BannerAdUtils.convertDpToPixel(1.0f * adSize.height).toInt() else adSize.height
            mHorizontalOffset = x
            mVerticalOffset = y
            // type 1: adaptive banner
            if (adSize.type == 1) {
                isHeightWrapContent = true
                heightDp = (if (adSize.width > 0) MaxAdFormat.BANNER.getAdaptiveSize(adSize.width, activity) else MaxAdFormat.BANNER.getAdaptiveSize(activity)).height
                height = AppLovinSdkUtils.dpToPx(activity, heightDp)
                maxAdView.setExtraParameter("adaptive_banner", "true")
            }
            activity.addContentView(maxAdView, layoutParams)
            adView = maxAdView
        }
    }

    fun loadAd() {
        if (adView == null) {
            LogUtils.e("Load banner Ad failed. please call createAd first.")
            return
        }
        adView!!.loadAd()
    }

    /**
     * isShowing is set even before createAd, when the view calls are skipped.
     */
    fun show() {
        isShowing = true
        adView?.visibility = View.VISIBLE
        adView?.startAutoRefresh()
    }

    fun hide() {
        isShowing = false
        adView?.visibility = View.GONE
        adView?.stopAutoRefresh()
    }

    /**
     * Detaches the view from its parent before releasing it; size, position and isShowing keep
     * their values.
     */
    fun destroy() {
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adView?.destroy()
        adView = null
    }

    private val layoutParams: FrameLayout.LayoutParams
        get() {
            // Example in offset mode: cutout left 80, right 0, top 0 with x 10 and y 20 gives
            // leftMargin 90, rightMargin 80, topMargin 20.
            val params = FrameLayout.LayoutParams(width, height)

            if (mPositionCode != -1) {
                params.gravity = BannerAdUtils.getLayoutGravityForPositionCode(mPositionCode)
            }

            val insets = safeInsets
            // The larger side inset is used on both sides.
            val maxInset = max(insets.left, insets.right)
            val topInset = insets.top
            val bottomInset = insets.bottom

            // The bottom inset is applied in both placement modes.
            params.bottomMargin = bottomInset
            params.rightMargin = maxInset

            if (mPositionCode == -1) {
                val leftMargin = maxInset + mHorizontalOffset
                val topMargin = topInset + mVerticalOffset
                params.leftMargin = leftMargin
                params.topMargin = topMargin
            } else {
                params.leftMargin = maxInset
                // Only codes 0, 2 and 3 receive the top inset; other codes keep a zero top margin.
                if (mPositionCode == 0 || mPositionCode == 2 || mPositionCode == 3) {
                    params.topMargin = topInset
                }
            }
            return params
        }

    /**
     * Runs only for a created, shown view; adView is checked again inside the post because destroy
     * may clear it before the posted block executes.
     */
    private fun updatePosition() {
        if (adView != null && isShowing) {
            ThreadHelper.postUIThread {
                val parames = layoutParams
                if (adView != null) {
                    adView!!.layoutParams = parames
                }
            }
        }
    }

    //获取安全区域
    private val safeInsets: Insets
        private get() {
            val insets = Insets()
            // Cutout insets are read only on API 28 and above; older devices, a missing window,
            // unattached root insets or no cutout all leave every inset at zero.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val window = activity.window
                if (window != null) {
                    val rootInsets = window.decorView.rootWindowInsets
                    if (rootInsets != null) {
                        val cutout = rootInsets.displayCutout
                        if (cutout != null) {
                            insets.top = cutout.safeInsetTop
                            insets.left = cutout.safeInsetLeft
                            insets.bottom = cutout.safeInsetBottom
                            insets.right = cutout.safeInsetRight
                        }
                    }
                }
            }
            return insets
        }

}
