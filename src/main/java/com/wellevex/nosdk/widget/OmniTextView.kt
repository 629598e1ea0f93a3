/*
 * Text view that drops any click arriving within a set interval of the last accepted one. The
 * interval comes from the click_interval_millisecond attribute, or is 300 ms by default.
 */
package com.wellevex.nosdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.R

class OmniTextView : AppCompatTextView {
    companion object {
    }

    // click interval time, in millisecond.
    private var clickIntervalMillis = 300

    constructor (context: Context) : super(context) {
        readAttributes(context, null)
    }

    constructor (context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        readAttributes(context, attributeSet)
    }

    constructor (context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        readAttributes(context, attributeSet)
    }

    /**
     * Wraps the listener so that, with a 300 ms interval, clicks at 1000 and 1350 run while one at
     * 1200 is dropped. Dropped clicks do not reset the timer, and a clock reading earlier than the
     * last click lets the click through. A null listener is ignored, leaving any earlier one set.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        if (l != null) {
            super.setOnClickListener(object : OnClickListener {
                // Kept in the wrapper, so each new listener starts with no prior click.
                private var lastClickMillis: Long = 0

                override fun onClick(v: View?) {
                    val nowClickMillis = System.currentTimeMillis()
                    if (nowClickMillis > lastClickMillis && nowClickMillis - lastClickMillis <= clickIntervalMillis) {
                        LogUtils.d("Click miss.")
                        return
                    }
                    lastClickMillis = nowClickMillis
                    l.onClick(v)
                }
            })
        }
    }

    /**
     * Only views built with attributes get a custom interval; the one-argument constructor keeps
     * 300 ms.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs,
                R.styleable.OmniTextView
            )
            clickIntervalMillis = ta.getInt(R.styleable.OmniTextView_click_interval_millisecond, 300)
            ta.recycle()
        }
    }
}
