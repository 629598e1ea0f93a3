/*
 * Crops bitmaps to a target aspect ratio and encodes drawables as PNG bytes.
 */
package com.wellevex.common.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

class BitmapUtils {
    companion object {

        @JvmStatic
        fun cutBitmap(bitmap: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val oldWidth = bitmap.width
            val oldHeight = bitmap.height
            val ratio = oldWidth / (oldHeight * 1f)
            val outRatio = outWidth / (outHeight * 1f)
            // The exact float comparison returns the same instance only when the ratios match
            // exactly.
            if (ratio == outRatio) {
                return bitmap
            }
            var newWidth: Int
            var newHeight: Int
            // For a 400x300 bitmap and a 100x100 target, the ratio 1.33 exceeds 1, so the width
            // becomes 300 at full height, and the crop starts at x 50, y 0. The output keeps the
            // source resolution and is not scaled to outWidth by outHeight.
            if (ratio > outRatio) {
                newWidth = (outRatio * oldHeight).roundToInt()
                newHeight = oldHeight
            } else {
                newHeight = (oldWidth / outRatio).roundToInt()
                newWidth = oldWidth
            }
            // Crop centered on both axes
            val cutBitmap = Bitmap.createBitmap(
                bitmap,
                (oldWidth - newWidth) / 2,
                (oldHeight - newHeight) / 2,
                newWidth,
                newHeight
            )
            return cutBitmap
        }

        @JvmStatic
        fun drawable2Bytes(drawable: Drawable?): ByteArray? {
            if (drawable == null) return null
            val bitmap = drawable.toBitmap()
            val baos = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            return baos.toByteArray()
        }
    }
}
