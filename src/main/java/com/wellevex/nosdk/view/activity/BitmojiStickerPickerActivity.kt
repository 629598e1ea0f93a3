/*
 * Shows a Bitmoji sticker picker fragment in a container of the requested height and finishes once
 * a sticker is picked or the empty view is tapped. onCreate reads intent extras for height, search
 * bar, search pills and initial search text, then builds and adds the fragment. If the fragment
 * class is absent at runtime it stops after wiring the empty view. A picked sticker's url and
 * drawable go to a_2.a.a()?.onBitmojiSelected, which is skipped when a_2.a.a() returns null.
 */
package com.wellevex.nosdk.view.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ResourceUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.share.snapchat.a_2
import com.dorberel.kit.sdk.bitmoji.ui.BitmojiFragment
import com.dorberel.kit.sdk.bitmoji.ui.BitmojiFragmentSearchMode

class BitmojiStickerPickerActivity : FragmentActivity() {
    private lateinit var mBitmojiFragment: BitmojiFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.n_sdk_activity_bitmoji_kit_delegate)

        // Without the extra the container is 600 pixels tall, as layout params heights are in
        // pixels.
        val viewHeight = intent.getIntExtra("view_height", 600)
        findViewById<FrameLayout>(R.id.bitmoji_container).layoutParams.height = viewHeight
        val showSearchBar = intent.getBooleanExtra("show_search_bar", true)
        val showSearchPills = intent.getBooleanExtra("show_search_pills", true)
        val searchText = intent.getStringExtra("search_text")
        findViewById<View>(R.id.empty_view).apply {
            setOnClickListener {
                finish()
            }
        }
        // Checking the class by name lets this activity run without the Bitmoji library; the empty
        // view still finishes it.
        val className = "com.dorberel.kit.sdk.bitmoji.ui.BitmojiFragment"
        if (!ClassCheckUtils.classIsExist(className)) {
            LogUtils.d("Cut the Bitmoji libs.")
            return
        }
        val builder = BitmojiFragment.Builder()
            .withShowSearchBar(showSearchBar)
            .withShowSearchPills(showSearchPills)
        // A style id of 0 or less means no such style exists, so the fragment keeps its default
        // theme.
        val styleId = ResourceUtils.getStyleId(this, "\u004F\u006D\u006E\u0069\u0042\u0069\u0074\u006D\u006F\u006A\u0069\u0053\u0074\u0069\u0063\u006B\u0065\u0072\u0050\u0069\u0063\u006B\u0065\u0072\u0054\u0068\u0065\u006D\u0065")
        if (styleId > 0) {
            LogUtils.d("Set Bitmoji sticker picker fragment theme.")
            builder.withTheme(styleId)
        }
        mBitmojiFragment = builder.build().apply {
            setOnBitmojiSelectedListener { url, drawable ->
                finish()
                a_2.a.a()?.onBitmojiSelected(url, drawable)
            }
        }
        supportFragmentManager.beginTransaction().add(R.id.bitmoji_container, mBitmojiFragment).commit()

        if (!searchText.isNullOrBlank()) {
            // commit() is asynchronous, so the search text is set 250 ms later, giving the
            // fragment time to attach.
            window.decorView.postDelayed({
                mBitmojiFragment.setSearchText(searchText, BitmojiFragmentSearchMode.SEARCH_RESULT_ONLY)
            }, 250)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // System UI is hidden again whenever the window regains focus, not only once.
        if (hasFocus) {
            WindowUtils.hideSystemUI(window)
        }
    }
}
