/*
 * Carries the settings given to the tracers: two enable flags, both false by default, and the
 * context, of which toString prints only the flags.
 */
package com.wellevex.nosdk.anrcanary.config

import android.content.Context

class TraceConfig {
    /**
     * anr 曲线监控器启动
     */
    var  defaultAnrMsgRecorderEnable: Boolean = false

     /**
      * anr 默认监控者启动
      */
    var defaultSignalAnrTraceEnable: Boolean = false

    var context: Context? = null
    override fun toString(): String {
        return " \n" +
                "# TraceConfig\n" +
                "* defaultAnrMsgRecorderEnable:\t" + defaultAnrMsgRecorderEnable + "\n" +
                "* defaultSignalAnrTraceEnable:\t" + defaultSignalAnrTraceEnable + "\n"
    }
}
