/*
 * Crops the centred square of the source bitmap and paints it as an anti-aliased circle on a new
 * bitmap of that square's size. Null input yields null. outWidth and outHeight are not read, so
 * the result size depends only on the source.
 */
package com.wellevex.imageloader.transform.impl

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.wellevex.imageloader.transform.BitmapTransformation

class CircleBitmapTransformation : BitmapTransformation {
    override fun transform(toTransform: Bitmap?, outWidth: Int, outHeight: Int): Bitmap? {
        return if (toTransform == null) {
            null
        } else {
            val size = toTransform.width.coerceAtMost(toTransform.height)
            // Offsets centre the crop on the longer side; a 200x100 source gives size 100, x 50, y
            // 0.
            val x = (toTransform.width - size) / 2
            val y = (toTransform.height - size) / 2
            val squared = Bitmap.createBitmap(toTransform, x, y, size, size)
            // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay
            // transparent.
            val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            val paint = Paint()
            // The shader maps the cropped square one-to-one onto result coordinates, so the circle
            // shows the matching pixels; CLAMP only matters outside the square's bounds.
            paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.isAntiAlias = true
            // Half the side serves as both the centre coordinate and the radius, so the circle
            // touches all four edges.
            val r = size / 2.0f
            canvas.drawCircle(r, r, r, paint)
            result
        }
    }
}
