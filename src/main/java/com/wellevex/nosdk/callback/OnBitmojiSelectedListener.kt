package com.wellevex.nosdk.callback

import android.graphics.drawable.Drawable

/**
 * Delivers the chosen Bitmoji avatar's ID together with its image.
 */
interface OnBitmojiSelectedListener {
    /**
     * 选择了某个bitmoji头像
     * @param bitmojiId Bitmoji头像ID
     * @param icon 头像的图片
     */
    fun onBitmojiSelected(bitmojiId: String, icon: Drawable)
}
