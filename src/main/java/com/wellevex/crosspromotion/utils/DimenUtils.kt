package com.wellevex.crosspromotion.utils

import android.content.Context

object DimenUtils {

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    fun dip2px(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
