package com.wellevex.nosdk.widget.selector

/**
 * Keeps at most [maxSelectCount] of its items selected: picking one more unselects the oldest.
 * The listener hears (group tag, item tag, selected) for each change, unselections first.
 */
class SelectorGroup {

    var maxSelectCount = 1

    private val selectedItems = ArrayList<SelectorItem>()
    private var listener: ((String?, String?, Boolean) -> Unit)? = null

    fun setOnRowSelectedListener(listener: (String?, String?, Boolean) -> Unit) {
        this.listener = listener
    }

    internal fun onItemClicked(groupTag: String?, item: SelectorItem) {
        if (item.isSelected) return
        while (selectedItems.isNotEmpty() && selectedItems.size >= maxSelectCount) {
            val old = selectedItems.removeAt(0)
            old.isSelected = false
            listener?.invoke(groupTag, old.rowTag, false)
        }
        item.isSelected = true
        selectedItems.add(item)
        listener?.invoke(groupTag, item.rowTag, true)
    }
}
