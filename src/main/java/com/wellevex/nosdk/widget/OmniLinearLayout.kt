/*
 * LinearLayout that can block all touch input to its children while still handling touches itself.
 */
package com.wellevex.nosdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class OmniLinearLayout : LinearLayout {

    var disableChildViewClick = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Intercepting every event sends the whole gesture to this layout's onTouchEvent, so no
        // child receives clicks while the flag is set.
        if (disableChildViewClick) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }
}
