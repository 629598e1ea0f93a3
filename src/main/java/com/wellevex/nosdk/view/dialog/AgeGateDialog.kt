/*
 * Shows a full-screen dialog with one selectable row per age item and a confirm button, then hands
 * the chosen item to the item listener. onCreate inflates the layout and sizes the window to fill
 * the screen. It then calls initView, which finds the row container, and addAgeItems, which fills
 * that container, so the two must run in that order. A tap on a row travels from the SelectorGroup
 * to onRowSelected, which stores the index and tells the age listener at once. Confirm does
 * nothing but show a toast until a row has been tapped.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.NotchUtils
import com.wellevex.common.utils.ToastUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.bean.AgeGateItem
import com.wellevex.nosdk.widget.selector.SelectorGroup
import com.wellevex.nosdk.widget.selector.SelectorItem

internal class AgeGateDialog(
    private val activity: Activity, private val items: List<AgeGateItem>?
) :
    BaseDialog(activity, R.style.NosdkAgeGateDialog) {
    /**
     * With this set, BaseDialog shows the window without focus first and hides the system bars
     * again each time focus comes back.
     */
    init {
        enableHideSystemUI = true
    }

    private var container: LinearLayout? = null
    private var itemListener: ItemSelectedListener? = null
    private var ageListener: OnAgeSelectListener? = null

    fun setOnAgeSelectedListener(listener: OnAgeSelectListener) {
        ageListener = listener
    }

    /**
     * Each row's tag is its list position as a string, so the group callback returns the position.
     * A maximum of 1 makes the rows a single choice.
     */
    private fun addAgeItems() {
        val selectorGroup = SelectorGroup()
        selectorGroup.maxSelectCount = 1
        // Only the tag is used: tapping the third row gives "2", which becomes selectedIndex 2.
        selectorGroup.setOnRowSelectedListener { _: String?, index: String?, _: Boolean ->
            onRowSelected(index!!)
        }
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // One LayoutParams object is shared by every row. Rows get a right margin in landscape and
        // a bottom margin in portrait, both in pixels.
        if (DeviceUtils.isLandscape(context)) {
            layoutParams.rightMargin = 16
        } else {
            layoutParams.bottomMargin = 15
        }
        // A null item list leaves the container empty, and the confirm button can then never get
        // past the toast.
        items?.forEachIndexed { index, item ->
            val selector = SelectorItem(context)
            selector.setLabel(item.age)
            selector.setSelectorTag(index.toString())
            selector.bindGroup("single", selectorGroup)
            container?.addView(selector, layoutParams)
        }
    }

    /**
     * Sets container, which addAgeItems needs, so this must run first.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.n_sdk_age_title)
        findViewById<TextView>(R.id.tv_tips).text = getString(R.string.n_sdk_age_tips)
        container = findViewById(R.id.line_selector_container)
        findViewById<Button>(R.id.btn_confirm).run {
            text = getString(R.string.n_sdk_btn_confirm)
            setOnClickListener(::onConfirmClicked)
        }
    }

    /**
     * -1 means no row has been chosen yet. onConfirmClicked checks for this value.
     */
    private var selectedIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.n_sdk_dialog_age_gate, null)
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Only in portrait on a notched screen is the content pushed down by the status bar
        // height.
        if (!DeviceUtils.isLandscape(activity) && NotchUtils.hasNotchInScreen(activity)) {
            layoutParams.topMargin = DeviceUtils.getStatusBarHeight(context)
        }
        setContentView(rootView, layoutParams)

        // The window attributes are read, changed and written back, which is how the full size and
        // the slide animation take effect.
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        params?.windowAnimations = R.style.NosdkBottomInAndOutStyle
        window?.attributes = params
        window?.setBackgroundDrawableResource(android.R.color.white)
        initView()
        addAgeItems()
        WindowUtils.hideSystemUI(window)
    }

    /**
     * Wraps the lambda in ListenerAdapter and replaces any earlier item listener.
     */
    fun setOnItemSelectedListener(listener: (AgeGateItem) -> Unit) {
        itemListener = ListenerAdapter(listener)
    }

    /**
     * On confirm, the dialog is dismissed before the listener runs. With row 1 chosen, the
     * listener gets items[1].
     */
    private fun onConfirmClicked(view: View) {
        if (selectedIndex == -1) {
            ToastUtils.showToast(context, getString(R.string.n_sdk_tap_age_row_tips))
        } else {
            dismiss()
            items?.let { itemListener?.onItemSelected(it[selectedIndex]) }
        }
    }

    /**
     * Runs on every tap, before confirm. The age listener gets the index and the item, or null for
     * the item if there is no list.
     */
    private fun onRowSelected(index: String) {
        selectedIndex = index.toInt()
        ageListener?.onAgeSelected(selectedIndex, items?.get(selectedIndex))
    }

    interface ItemSelectedListener {
        fun onItemSelected(age: AgeGateItem)
    }

    interface OnAgeSelectListener {
        fun onAgeSelected(index: Int, age: AgeGateItem?)
    }

    /**
     * Lets a plain Kotlin lambda serve as an ItemSelectedListener.
     */
    private class ListenerAdapter(private val listener: (AgeGateItem) -> Unit) : ItemSelectedListener {
        override fun onItemSelected(age: AgeGateItem) {
            listener(age)
        }
    }
}
