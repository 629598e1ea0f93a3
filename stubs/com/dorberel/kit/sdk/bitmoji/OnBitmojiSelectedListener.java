/* Plain stand-in for the Bitmoji kit's selection listener (see ui.BitmojiFragment). */
package com.dorberel.kit.sdk.bitmoji;

import android.graphics.drawable.Drawable;

public interface OnBitmojiSelectedListener {
    void onBitmojiSelected(String imageUrl, Drawable previewDrawable);
}
