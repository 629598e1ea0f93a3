/*
 * Shows log lines in a RecyclerView once initView has built it, and buffers lines that arrive
 * earlier. Before initView sets isInitedView, addLog and addLogs only append to tempLogs. initView
 * then replays that buffer into a new LogRecycleViewAdapter before attaching the adapter. After
 * each addition the list scrolls to the last adapter position.
 */
package com.wellevex.common.debugview

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wellevex.common.R
import com.wellevex.common.baseview.BaseDebugView

open class LogView(private val logType: LogType) : BaseDebugView() {
    var adapter: LogRecycleViewAdapter? = null
        private set
    var recyclerView: RecyclerView? = null
        private set
    /**
     * Holds lines received before initView, in arrival order, for initView to pass to the new
     * adapter.
     */
    private val tempLogs = ArrayList<String>()

    override fun initView(context: Context) {
        isInitedView = true
        contentView = LayoutInflater.from(context).inflate(R.layout.n_sdk_debug_view, null)
        recyclerView = contentView?.findViewById(R.id.recyclerview)
        // reverseLayout is true, so position 0 is drawn at the bottom and itemCount - 1 at the
        // top, where the scroll calls move.
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)

        adapter = LogRecycleViewAdapter(context, logType)
        // The replay happens before the adapter is attached at the end of this method, so no
        // notify call is made here.
        if (tempLogs.isNotEmpty()) {
            adapter?.let {
                it.addLog(tempLogs)
                if (it.itemCount > 0) {
                    recyclerView?.scrollToPosition(it.itemCount - 1)
                }
            }
        }

        recyclerView?.adapter = adapter
    }

    override fun addLog(log: String) {
        if (isInitedView) {
            adapter?.apply {
                addLog(log)
                // The whole list is redrawn on each added line.
                notifyDataSetChanged()

                if (itemCount > 0) {
                    recyclerView?.scrollToPosition(itemCount - 1)
                }
            }
        } else {
            tempLogs.add(log)
        }
    }

    override fun addLogs(logs: ArrayList<String>) {
        if (isInitedView) {
            adapter?.apply {
                addLog(logs)
                notifyDataSetChanged()

                if (itemCount > 0) {
                    recyclerView?.scrollToPosition(itemCount - 1)
                }
            }
        } else {
            tempLogs.addAll(logs)
        }
    }
}
