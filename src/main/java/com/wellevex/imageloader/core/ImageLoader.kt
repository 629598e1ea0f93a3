/*
 * Turns a URL into a bitmap by checking a cache keyed by SecurityUtils.MD5 of the URL, then
 * finding or downloading a local image file and decoding it. getBitmap drives this flow and calls
 * getImageFilePath for the file step. Cache reads, downloads and decoding run on Dispatchers.IO. A
 * freshly decoded bitmap is stored back into the cache.
 */
package com.wellevex.imageloader.core

import android.content.Context
import android.graphics.Bitmap

import com.wellevex.common.utils.SecurityUtils
import com.wellevex.imageloader.cache.impl.ImageCacheImpl
import com.wellevex.imageloader.options.ImageCacheOptions
import com.wellevex.imageloader.util.BitmapUtils
import com.wellevex.imageloader.util.DownloadImageUtils
import com.wellevex.imageloader.util.LogUtil

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class ImageLoader(context: Context, options: ImageCacheOptions) {

    private val mImageCache: ImageCacheImpl = ImageCacheImpl(context, options)

    suspend fun getBitmap(url: String): Bitmap? {
        val fileKey = SecurityUtils.MD5(url)
        // A cache hit returns at once and skips both file access and download; the !! throws if
        // MD5 yields null.
        val cacheBitmap = withContext(Dispatchers.IO) { mImageCache.get(fileKey!!) }
        if (cacheBitmap != null) {
            return cacheBitmap
        }

        // Null here means no file existed at the path and the download did not succeed.
        val imgFilePath = getImageFilePath(url)
        if (imgFilePath == null) {
            LogUtil.d("Download img failed: $url")
            return null
        }
        // Decoding exceptions become null, so a bad file makes this method return null instead of
        // throwing.
        val bitmap = withContext(Dispatchers.IO) {
            try {
                BitmapUtils.readBitmapFromFilePath(imgFilePath)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        if (bitmap == null) {
            LogUtil.d("Read the bitmap from file failed: $imgFilePath")
            return null
        }
        // Only bitmaps that decoded are cached, so a failed URL is retried on the next call.
        mImageCache.put(fileKey!!, bitmap)
        return bitmap
    }

    suspend fun getImageFilePath(url: String): String? {
        val fileKey = SecurityUtils.MD5(url)
        val imgFilePath = mImageCache.getImageFilePath(fileKey!!)
        // Any file already at the path the cache gives for this key is reused without downloading.
        val local = File(imgFilePath)
        if (local.exists()) {
            LogUtil.d("url[$url] => file[$imgFilePath] is exists.")
            return imgFilePath
        }
        val success = withContext(Dispatchers.IO) {
            DownloadImageUtils.downloadImageToFile(url, imgFilePath)
        }
        // Returns the path only when downloadImageToFile reports success.
        return when {
            success -> imgFilePath
            else -> null
        }
    }

    private suspend fun loadImg(url: String): Bitmap? {
        return coroutineScope {
            val bitmap = GlobalScope.async {
                DownloadImageUtils.downloadImage(url)
            }
            bitmap.await()
        }
    }

    fun release() {
        mImageCache.release()
    }
}
