package com.wellevex.nosdk.widget.selector

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.wellevex.nosdk.R

/**
 * One selectable row (layout n_sdk_layout_age_selector) with a label; a tap selects it in the
 * group it is bound to, and its selected state shows through the row's state drawables.
 */
class SelectorItem(context: Context) : FrameLayout(context) {

    internal var rowTag: String? = null

    private val label: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.n_sdk_layout_age_selector, this, true)
        label = findViewById(R.id.tv_lable)
    }

    fun setLabel(text: String?) {
        label.text = text
    }

    fun setSelectorTag(tag: String?) {
        rowTag = tag
    }

    fun bindGroup(groupTag: String?, group: SelectorGroup) {
        setOnClickListener { group.onItemClicked(groupTag, this) }
    }
}
