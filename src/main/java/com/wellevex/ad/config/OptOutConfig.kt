/*
 * Exposes two read-only consent flags, opt-out and do-not-sell, each read through SpUtils under
 * its own fixed preference key. Nothing here writes them.
 */
package com.wellevex.ad.config

import android.content.Context
import com.wellevex.common.utils.SpUtils

object OptOutConfig {

    private const val KEY_OPT_OUT_STATE = "omni_user_opt_out"
    private const val KEY_DO_NOT_SELL_STATE = "omni_user_do_not_sell"

    @JvmStatic
    fun isOptOut(context: Context):Boolean{
        return SpUtils.getBoolean(context, KEY_OPT_OUT_STATE)
    }

    @JvmStatic
    fun isDoNotSell(context: Context):Boolean{
        return SpUtils.getBoolean(context, KEY_DO_NOT_SELL_STATE)
    }

}
