package com.wellevex.nosdk.share.snapchat

import com.wellevex.nosdk.callback.OnBitmojiSelectedListener

/**
 * Holds the listener that the Bitmoji sticker picker hands the picked sticker to.
 */
class a_2 private constructor() {

    var listener: OnBitmojiSelectedListener? = null

    fun a(): OnBitmojiSelectedListener? = listener

    companion object {
        @JvmField
        val a = a_2()
    }
}
