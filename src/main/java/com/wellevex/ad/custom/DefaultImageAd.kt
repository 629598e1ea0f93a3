/*
 * Shows a full-screen image ad in a dialog for both interstitial and reward types, and reports its
 * events to listeners that callers attach before the dialog is shown. Construction builds the
 * AdData that every callback receives. onCreate lays out the view, starts a close countdown of
 * param.closeDelay seconds, moves the close button clear of any notch, loads the image, and at
 * once reports the show and paid events. The close button stays disabled until the countdown ends,
 * and a reward ad reports its reward at that same moment.
 */
package com.wellevex.ad.custom

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.wellevex.ad.R
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.bean.WellevexRewardItem
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnFullScreenContentCallback
import com.wellevex.ad.listener.OnRewardedAdShowListener
import com.wellevex.ad.utils.LogUtils
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.NotchUtils
import com.wellevex.common.utils.WindowUtils
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 *描述：统一默认广告样式, interstitial && reward
 *
 */
class DefaultImageAd(private val activity: Activity, private val param: DefaultAdParam) :
    Dialog(activity, R.style.OmniAdDialogStyle) {

    private val tag = "DefaultAd"
    private var adShowListener: OnFullScreenContentCallback? = null
    private var onUserEarnedRewardListener: OnRewardedAdShowListener? = null
    private var onAdPaidEventListener: OnAdPaidEventListener? = null

    /**
     * Runs on the first show(), so a listener set after that misses the showed and paid callbacks
     * fired at the end of this method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.omni_ads_dialog_custom_image)

        WindowUtils.hideSystemUI(window)
        closeContainerView = findViewById(R.id.close_container)
        closeContainerView.setOnClickListener {
            dismiss()
            adShowListener?.onAdDismissedFullScreenContent(adData)
        }
        // The countdown callback is the only place that re-enables this button.
        // setCancelable(false) below also stops the back key, so the ad cannot be closed early.
        closeContainerView.isEnabled = false
        countDownView = findViewById(R.id.count_down_bar)
        // Used only to log the real countdown length, which can exceed closeDelay when a focus
        // loss paused it.
        val startDelay: Long = System.currentTimeMillis()
        countDownView.startCountDown(
            param.closeDelay.toLong(),
            TimeUnit.SECONDS
        ) {
            LogUtils.d(tag + " close time = " + (System.currentTimeMillis() - startDelay))
            countDownView.visibility = View.GONE
            closeContainerView.isEnabled = true
            findViewById<View>(R.id.iv_close).visibility = View.VISIBLE
            // 2 = reward ad
            if (param.adType == 2) {
                LogUtils.d("$tag reward ad onUserEarnedReward")
                val item =
                    WellevexRewardItem(
                        "examplepartner",
                        0
                    )
                onUserEarnedRewardListener?.onUserEarnedReward(adData, item)
            }
        }

        // notchSafeInset must be set before handleNotch runs, because handleNotch does nothing
        // while it is 0.
        if (NotchUtils.hasNotchInScreen(activity)) {
            notchSafeInset =
                NotchUtils.getNotchSafeInset(activity)
        }
        handleNotch()

        initAdContent()
        adShowListener?.onAdShowedFullScreenContent(adData)
        LogUtils.d(tag + " onPaidEvent, adType = " + param.adType)
        // Reported every time the dialog is created, with only currencyCode set here.
        onAdPaidEventListener?.onPaidEvent(
            param.adType,
            adData,
            AdValueData("examplepartner").apply {
                currencyCode = "USD"
            },
        )
        setCancelable(false)
    }

    /**
     * Initialised during construction, before onCreate, so all callbacks share this one instance.
     * Both responseId and the JSON info carry materialId, and info stays "" if building the JSON
     * throws.
     */
    private val adData: AdData = AdData(
        param.adUnitId,
        "examplepartner",
    ).apply {
        responseId = param.materialId
        var info: String? = ""
        try {
            info = JSONObject().put("materialId", param.materialId).toString()
        } catch (ignore: Exception) {
        }
        this.currentAdapterResponseInfo = info
    }

    /**
     * Pauses the countdown while another window holds focus and resumes it on return. The
     * visibility check skips both once the finished countdown has been hidden.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        LogUtils.d("$tag onWindowFocusChanged: $hasFocus")
        if (hasFocus) {
            WindowUtils.hideSystemUI(window)
            if (countDownView.visibility == View.VISIBLE) {
                countDownView.onResume()
            }
        } else {
            //失去焦点， 先暂停倒计时
            if (countDownView.visibility == View.VISIBLE) {
                countDownView.onPause()
            }
        }
    }

    fun setAdShowListener(listener: OnFullScreenContentCallback?) {
        adShowListener = listener
    }

    fun setOnUserEarnedRewardListener(listener: OnRewardedAdShowListener?) {
        onUserEarnedRewardListener = listener
    }

    fun setOnAdPaidEventListener(listener: OnAdPaidEventListener?) {
        onAdPaidEventListener = listener
    }

    /**
     * Stays 0 when no notch is detected.
     */
    private var notchSafeInset = 0
    private lateinit var closeContainerView: View
    private lateinit var countDownView: CountDownProgressBar

    /**
     * In landscape the inset becomes the end margin, otherwise the top margin. For example, an
     * inset of 80 in portrait sets topMargin to 80.
     */
    private fun handleNotch() {
        if (notchSafeInset == 0) {
            LogUtils.d("$tag don't need handle notch")
            return
        }
        val layoutParams = closeContainerView.layoutParams as? RelativeLayout.LayoutParams
        if (DeviceUtils.isLandscape(activity)) {
            layoutParams?.marginEnd = notchSafeInset
            LogUtils.d("$tag handleNotch, notchSafeInset = $notchSafeInset, margin end")
        } else {
            layoutParams?.topMargin = notchSafeInset
            LogUtils.d("$tag handleNotch, notchSafeInset = $notchSafeInset, margin top")
        }
        closeContainerView.layoutParams = layoutParams
    }

    private fun initAdContent() {
        val contentImage = findViewById<ImageView>(R.id.iv_ad_content)
        // Treats jumpUrl as a package name. It tries the store app first and opens the store web
        // page only when goToMarket returns false. The click is reported in both cases.
        contentImage.setOnClickListener {
            LogUtils.d("$tag click ad, target pk name: ${param.jumpUrl}")
            if (!AppUtils.goToMarket(context, param.jumpUrl, "com.android.vending")) {
                AppUtils.goToOutsideWeb(
                    context,
                    "https://play.google.com/store/apps/details?id=${param.jumpUrl}"
                )
            }
            adShowListener?.onAdClick(adData)
        }
        try {
            // 0 = local drawable resource, otherwise a url
            if (param.adSourceType != 0) {
                val defaultRes = context.resources.getIdentifier(
                    param.adDefaultSource, "drawable",
                    context.packageName
                )
                LogUtils.d("$tag show ad with url: ${param.adSource}, defaultRes = $defaultRes")
                Glide.with(context).load(param.adSource).error(defaultRes).into(contentImage)
            } else {
                val resId = context.resources.getIdentifier(
                    param.adSource, "drawable",
                    context.packageName
                )
                LogUtils.d("$tag show ad with local res, resId = $resId")
                Glide.with(context).load(resId).into(contentImage)
            }
        } catch (e: Exception) {
            // A failed load is only logged, which leaves the image view empty.
            LogUtils.d("$tag show ad content with exception: ${e.message}")
        }
    }
}
