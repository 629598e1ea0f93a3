/*
 * Supplies the debug window's pager with one page per log type, each added on request. mPages and
 * mLogViewList are parallel lists, so the type name at an index belongs to the view at the same
 * index, and getLogView depends on that. Each page view builds its content the first time the
 * pager instantiates it.
 */
package com.wellevex.common.debugview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.wellevex.common.baseview.BaseDebugView

class DebugViewPagerAdapter(private val context: Context) : PagerAdapter() {

    private val mLogViewList = ArrayList<BaseDebugView>()
    private val mPages  = ArrayList<String>()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val logView = mLogViewList[position]
        if (!logView.isInitedView) {
            logView.initView(context)
        }
        container.addView(logView.contentView)
        // This contentView is the object the pager later hands to isViewFromObject and
        // destroyItem.
        return logView.contentView!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(mLogViewList[position].contentView)
    }

    override fun getCount(): Int {
        return mPages.size
    }

    fun addPage(logType: LogType) {
        // A type that is already present is ignored, so each type gets at most one page.
        if (mPages.contains(logType.type)) {
            return
        }
        mPages.add(logType.type)

        when {
            logType == LogType.CHECK_TOOL -> {
                mLogViewList.add(ToolsView())
            }
            logType == LogType.BI_LOG -> {
                mLogViewList.add(BILogView(logType))
            }
            else -> {
                mLogViewList.add(LogView(logType))
            }
        }
        notifyDataSetChanged()
    }

    fun getLogView(logType: LogType): BaseDebugView? {
         val index = mPages.indexOf(logType.type)
         return if (index < 0) null else mLogViewList[index]
    }
}
