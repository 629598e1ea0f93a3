/*
 * Saves a bitmap to a file as PNG and decodes a bitmap back from a file path.
 */
package com.wellevex.imageloader.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File
import java.io.FileOutputStream

class BitmapUtils {
    companion object {
        fun writeBitmapToFile(bitmap: Bitmap, outFile: File): Boolean {
            // Opened outside the try, so a failure to open the file is thrown to the caller
            // instead of returning false.
            val fos = FileOutputStream(outFile)
            return try {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            } finally {
                fos.close()
            }
        }

        fun readBitmapFromFilePath(filePath: String): Bitmap? {
            // BitmapFactory returns null when the file is missing or cannot be decoded.
            return BitmapFactory.decodeFile(filePath)
        }
    }
}
