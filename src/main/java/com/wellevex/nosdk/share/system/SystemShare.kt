/*
 * Sends text or a bitmap to the system share sheet. shareImage writes the bitmap to a fresh PNG in
 * the cache, turns its path into a content URI through FileProvider, and grants the receiver read
 * access. Both paths end in start, which wraps the intent in a chooser.
 */
package com.wellevex.nosdk.share.system

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.share.OmniFileProvider
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Shares text or an image through the system share sheet. The image is written as a PNG under
 * the cache dir's "omni_share" folder and handed on as a content URI of [OmniFileProvider]
 * (authority "<package>.omni.fileprovider", paths in xml/omni_file_paths).
 */
object SystemShare {

    private const val SHARE_DIR = "omni_share"

    @JvmStatic
    fun shareText(context: Context?, text: String?, title: String?) {
        // A null or empty text, or a missing context, logs an error and returns without showing
        // anything.
        if (context == null || text.isNullOrEmpty()) {
            LogUtils.e("shareText: context or text is empty.")
            return
        }
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        start(context, intent, title)
    }

    @JvmStatic
    fun shareImage(context: Context?, bitmap: Bitmap?, title: String?) {
        if (context == null || bitmap == null) {
            LogUtils.e("shareImage: context or bitmap is null.")
            return
        }
        try {
            val dir = File(context.cacheDir, SHARE_DIR).apply { mkdirs() }
            // The millisecond time stamp gives each share its own file name.
            val file = File(dir, "share_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri = FileProvider.getUriForFile(context, context.packageName + ".omni.fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this grant the receiving app could not open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            start(context, intent, title)
        } catch (e: Exception) {
            // Any failure while writing the file or resolving the URI is logged, and nothing is
            // shown.
            LogUtils.e("shareImage failed: ${e.message}")
        }
    }

    private fun start(context: Context, intent: Intent, title: String?) {
        val chooser = Intent.createChooser(intent, title ?: "")
        // Starting an activity from a non-Activity context needs NEW_TASK; otherwise startActivity
        // throws.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
