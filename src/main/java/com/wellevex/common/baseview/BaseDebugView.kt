/*
 * Base for debug panels: subclasses must build their view in initView and may override the log
 * hooks, which do nothing by default.
 */
package com.wellevex.common.baseview

import android.content.Context
import android.view.View
import com.wellevex.common.debugview.ToolsType

abstract class BaseDebugView {
    var isInitedView = false
    var contentView: View? = null

    abstract fun initView(context: Context)
    open fun addLogs(logs: java.util.ArrayList<String>) {
        // subclass impl
    }

    open fun addLog(log: String) {
        // subclass impl
    }

    open fun addLog(type: ToolsType, content: String?) {
        // subclass impl
    }
}
