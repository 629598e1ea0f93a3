/*
 * Stores the log lines of one log type and shows them in a RecyclerView, one TextView per line; a
 * long press copies the line. Each added line goes into items, and also into filterItems when it
 * contains the current filter key. Both lists are trimmed from the front to a cap set by the type.
 * Item count and binding read filterItems while the key is non-empty, and items otherwise.
 */
package com.wellevex.common.debugview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wellevex.common.utils.ToastUtils

class LogRecycleViewAdapter(private val context: Context, private val logType: LogType) : RecyclerView.Adapter<LogRecycleViewAdapter.VH>() {
    private val items = ArrayList<String>()
    private val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    /**
     * An empty key means no filtering, and since every string contains the empty string,
     * filterItems then also receives every new line.
     */
    private var filterKey: String = ""
    private var filterItems = ArrayList<String>()

    companion object {
        const val MAX_NET_LOG_COUNT = 100
        const val MAX_LOG_COUNT = 500
        const val MAX_BI_LOG_COUNT = 200
    }

    fun addLog(log: String) {
        items.add(log)
        if (log.contains(filterKey)) {
            filterItems.add(log)
        }
        checkLogMax()
    }

    fun addLog(logs: ArrayList<String>) {
        items.addAll(logs)
        for (log in logs) {
            if (log.contains(filterKey)) {
                filterItems.add(log)
            }
        }
        checkLogMax()
    }

    private fun checkLogMax() {
        val maxLogLength = maxLogLength()
        // Oldest lines go first: a NET_LOG adapter holding 100 lines drops one when it gets
        // another, and a batch of 150 into an empty one drops the first 50.
        while (items.size > maxLogLength) {
            Log.e("wellevex_nosdk", "Log's count is ${items.size} > $maxLogLength, remove the first log")
            items.removeAt(0)
        }

        while (filterItems.size > maxLogLength) {
            Log.e("wellevex_nosdk", "Log's count is ${filterItems.size} > $maxLogLength, remove the first log")
            filterItems.removeAt(0)
        }
    }

    private fun maxLogLength() = when (logType) {
            LogType.NET_LOG -> MAX_NET_LOG_COUNT
            LogType.BI_LOG -> MAX_BI_LOG_COUNT
            else -> MAX_LOG_COUNT
        }

    fun filterLog(key: String) {
        filterKey = key
        // An empty key leaves filterItems unchanged, and getItemCount then reads items instead.
        if (key.isNotEmpty()){
            // The list is rebuilt from all kept lines, so lines added before the key changed are
            // matched too.
            filterItems = ArrayList(items.filter { it.contains(key) })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(TextView(context))
    }

    override fun getItemCount(): Int {
        return if (filterKey.isNotEmpty()) {
            filterItems.size
        } else {
            items.size
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (filterKey.isNotEmpty()) {
            holder.setText(filterItems[position])
        } else {
            holder.setText(items[position])
        }
    }

    inner class VH(private val view: TextView) : RecyclerView.ViewHolder(view) {
        init {
            view.setTextColor(Color.WHITE)
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            //长按复制log
            view.setOnLongClickListener {
                val clipData = ClipData.newPlainText("omni-log", view.text)
                // If the clipboard service was unavailable, nothing is copied but the toast still
                // shows.
                clipboardManager?.setPrimaryClip(clipData)
                ToastUtils.showToast(context,"Log copied!")
                true
            }
        }

        fun setText(text: String) {
            view.text = text
        }
    }
}
