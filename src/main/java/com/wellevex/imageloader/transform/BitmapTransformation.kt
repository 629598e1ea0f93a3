/*
 * Turns a possibly null bitmap into another, given target output dimensions.
 */
package com.wellevex.imageloader.transform

import android.graphics.Bitmap

interface BitmapTransformation {
    fun transform(toTransform: Bitmap?, outWidth: Int, outHeight: Int): Bitmap?
}
