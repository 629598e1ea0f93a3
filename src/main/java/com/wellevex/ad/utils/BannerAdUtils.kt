/*
 * Builds FrameLayout parameters for a banner ad. A preset position code can set the gravity, or an
 * x/y offset can place it. In both cases, margins keep the banner clear of display-cutout safe
 * insets read from the activity's window. Conversion helpers switch between dp and pixels.
 */
package com.wellevex.ad.utils

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.widget.FrameLayout

class BannerAdUtils {

    companion object {

        @JvmStatic
        fun convertDpToPixel(dp: Float): Float {
            // Uses the system display density rather than the activity's resources, e.g. 50dp at
            // density 2.75 gives 137.5px.
            val density = Resources.getSystem().displayMetrics.density
            return dp * density
        }

        @JvmStatic
        fun convertPixelsToDp(px: Float): Float {
            val density = Resources.getSystem().displayMetrics.density
            return px / density
        }

        /**
         * Safe insets in pixels. Every side stays 0 unless a display cutout reports otherwise.
         */
        private class Insets {
            var left = 0
            var top = 0
            var right = 0
            var bottom = 0
        }

        // positionCode: -1 custom, 0 top, 1 bottom, 2 top-left, 3 top-right,
        // 4 bottom-left, 5 bottom-right, 6 center
        @JvmStatic
        fun getBannerLayoutParam(
            activity: Activity,
            width: Int,
            height: Int,
            positionCode: Int
        ): FrameLayout.LayoutParams {
            val layoutParams = FrameLayout.LayoutParams(width, height)
            if (positionCode != -1) {
                layoutParams.gravity = getLayoutGravityForPositionCode(positionCode)
            }
            val insets = getSafeInsets(activity)
            // The larger side inset is applied to both sides. For example, left 0 and right 90
            // gives a margin of 90 on each side.
            val safeInsetToUse = Math.max(insets.left, insets.right)
            val safeTopInset = insets.top
            val safeBottomInset = insets.bottom
            layoutParams.rightMargin = safeInsetToUse
            layoutParams.leftMargin = safeInsetToUse
            // The bottom margin is set for every position code. The top margin is added only for
            // the top codes 0, 2 and 3. With a top inset of 80, code 0 gets topMargin 80, while
            // code 1 keeps 0.
            layoutParams.bottomMargin = safeBottomInset
            if (positionCode == 0 || positionCode == 2 || positionCode == 3) {
                layoutParams.topMargin = safeTopInset
            }
            return layoutParams
        }

        @JvmStatic
        fun getBannerLayoutParam(
            activity: Activity,
            width: Int,
            height: Int,
            x: Int,
            y: Int
        ): FrameLayout.LayoutParams {
            val layoutParams = FrameLayout.LayoutParams(width, height)
            val insets = getSafeInsets(activity)
            val safeInsetToUse = Math.max(insets.left, insets.right)
            val safeTopInset = insets.top
            val safeBottomInset = insets.bottom
            layoutParams.rightMargin = safeInsetToUse
            layoutParams.leftMargin = safeInsetToUse
            layoutParams.bottomMargin = safeBottomInset
            // This replaces the plain left margin set above with x plus the inset. For example,
            // x=100 with insets left 50 and right 0 gives leftMargin 150 and rightMargin 50. The
            // top margin is y plus the top inset.
            layoutParams.leftMargin = x + safeInsetToUse
            layoutParams.topMargin = y + safeTopInset
            return layoutParams
        }

        @JvmStatic
        fun getLayoutGravityForPositionCode(positionCode: Int): Int {
            when (positionCode) {
                0 -> return Gravity.TOP or Gravity.CENTER_HORIZONTAL
                1 -> return Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                2 -> return Gravity.TOP or Gravity.LEFT
                3 -> return Gravity.TOP or Gravity.RIGHT
                4 -> return Gravity.BOTTOM or Gravity.LEFT
                5 -> return Gravity.BOTTOM or Gravity.RIGHT
                6 -> return Gravity.CENTER
                else -> LogUtils.e("Attempted to position ad with invalid ad position.")
            }
            // Codes outside 0 to 6 are logged and fall back to top-left, the same gravity as code
            // 2.
            return Gravity.TOP or Gravity.LEFT
        }

        private fun getSafeInsets(activity: Activity): Insets {
            val currentSafeInsets = Insets()
            // Cutout data exists only from API 28. On older versions, or when the window, its root
            // insets or the cutout are null, every inset stays 0. Root insets are null, for
            // example, before the decor view is attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val window = activity.window
                if (window != null) {
                    val windowInset = window.decorView.rootWindowInsets
                    if (windowInset != null) {
                        val displayCutout = windowInset.displayCutout
                        if (displayCutout != null) {
                            currentSafeInsets.top = displayCutout.safeInsetTop
                            currentSafeInsets.left = displayCutout.safeInsetLeft
                            currentSafeInsets.bottom = displayCutout.safeInsetBottom
                            currentSafeInsets.right = displayCutout.safeInsetRight
                        }
                    }
                }
            }
            return currentSafeInsets
        }

    }
}
