/*
 * Shows a full-screen menu with up to two icon buttons and a cancel label, and hides the system UI
 * when it is created. Callers fill the two fixed slots with setMenuItems, and onCreate binds those
 * slots to the views. Changes made after the dialog is created only appear after a call to
 * refreshMenu. Tapping cancel or the empty area dismisses the dialog, while taps on the menu body
 * are swallowed. Items are matched by id alone, so findMenuItem and updateMenuItem locate a slot
 * by menuItemId.
 */
package com.wellevex.nosdk.web.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.view.dialog.BaseDialog

class WebMenuDialog(context: Activity) : BaseDialog(context, R.style.NosdkFullscreenDialog) {

    companion object {
    }

    private lateinit var menuView1: ImageView
    private lateinit var menuView2: ImageView
    /**
     * Two fixed slots, one per icon view. A null slot hides its view as INVISIBLE, so the layout
     * still keeps its space.
     */
    private val menuItems = arrayOfNulls<MenuItem>(2)

    private val activity: Activity = context

    init {
        enableHideSystemUI = true
    }

    /**
     * Needs initView to have run first, since both views are lateinit. Each call reapplies the
     * listener, icon and enabled state from whatever the slots hold now.
     */
    private fun refreshMenuViews() {
        val menuItem1 = menuItems.getOrNull(0)
        if (menuItem1 != null) {
            menuView1.visibility = View.VISIBLE
            menuView1.setOnClickListener(menuItem1.clickListener)
            menuView1.setImageResource(menuItem1.iconResId)
            menuView1.isEnabled = menuItem1.enableMenuItem
        } else {
            menuView1.visibility = View.INVISIBLE
        }
        val menuItem2 = menuItems.getOrNull(1)
        if (menuItem2 != null) {
            menuView2.visibility = View.VISIBLE
            menuView2.setOnClickListener(menuItem2.clickListener)
            menuView2.setImageResource(menuItem2.iconResId)
            menuView2.isEnabled = menuItem2.enableMenuItem
        } else {
            menuView2.visibility = View.INVISIBLE
        }
    }

    private fun initView() {
        val cancelView: TextView = findViewById(R.id.tv_cancel)
        cancelView.text = getString(R.string.n_sdk_cancel)
        cancelView.setOnClickListener { onCancelClick() }
        menuView1 = findViewById(R.id.item1)
        menuView2 = findViewById(R.id.item2)

        refreshMenuViews()

        findViewById<View>(R.id.empty_view).setOnClickListener { onEmptyViewClick() }
        findViewById<View>(R.id.menu_container).setOnClickListener { onMenuContainerClick() }
    }

    // Consumes clicks on the menu so they don't fall through to the empty area.
    private fun onMenuContainerClick() {
    }

    private fun onEmptyViewClick() {
        dismiss()
    }

    private fun onCancelClick() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.n_sdk_dialog_web_menu)

        WindowUtils.hideSystemUI(window)

        initView()
    }

    fun refreshMenu() {
        refreshMenuViews()
    }

    /**
     * Copies items into slots by position. Entries past the second are dropped, and slots beyond
     * the list's length keep their earlier items. No views are touched, so call refreshMenu
     * afterwards if the dialog is already showing.
     */
    fun setMenuItems(list: List<MenuItem>) {
        list.forEachIndexed { index, item ->
            if (index < this.menuItems.size) {
                this.menuItems[index] = item
            }
        }
    }

    /**
     * Every slot is scanned, so if two slots share an id the later one is returned.
     */
    fun findMenuItem(menuId: String): MenuItem? {
        var result: MenuItem? = null
        menuItems.forEach {
            if (it?.menuItemId == menuId) {
                result = it
            }
        }
        return result
    }

    /**
     * indexOf compares by menuItemId, so this puts a new object into the slot holding the same id,
     * for example one with a changed enableMenuItem. An unknown id or null leaves the slots
     * unchanged.
     */
    fun updateMenuItem(config: MenuItem?) {
        val index = menuItems.indexOf(config)
        if (index != -1) {
            menuItems[index] = config
        }
    }

    /**
     * equals and hashCode use only menuItemId, which is what lets indexOf in updateMenuItem find
     * the old item.
     */
    class MenuItem(val menuItemId: String, val iconResId: Int, var enableMenuItem: Boolean, val clickListener: View.OnClickListener) {
        override fun equals(other: Any?): Boolean {
            return other is MenuItem && other.menuItemId == this.menuItemId
        }

        override fun hashCode(): Int {
            return menuItemId.hashCode()
        }
    }
}
