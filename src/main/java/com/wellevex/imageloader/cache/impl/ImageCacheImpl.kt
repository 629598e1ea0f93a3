/*
 * A two-level cache that checks memory first and then disk, copying disk hits into memory so later
 * reads skip the file. put fills only the memory layer, and file paths come from the disk layer.
 */
package com.wellevex.imageloader.cache.impl

import android.content.Context
import android.graphics.Bitmap

import com.wellevex.imageloader.cache.ImageCache
import com.wellevex.imageloader.options.ImageCacheOptions
import com.wellevex.imageloader.util.LogUtil

/**
 * 图片缓存层，采用内存 + 文件缓存
 */
class ImageCacheImpl(context: Context, options: ImageCacheOptions): ImageCache {

    private val memoryCache = MemoryCache(options)

    private val diskCache = DiskCache(context,options)

    override fun get(key: String): Bitmap? {
        val bitmapInMemory = memoryCache.get(key)
        if (bitmapInMemory != null) {
            LogUtil.d("Bitmap cache in memory.")
            return bitmapInMemory
        }
        // On a memory miss the disk read decodes the file, and a hit is then promoted so the next
        // get returns it from memory.
        val bitmapInDisk = diskCache.get(key)
        bitmapInDisk?.let {
            LogUtil.d("Bitmap find in disk. key = $key")
            // 存储在内存中
            memoryCache.put(key,it)
        }
        return bitmapInDisk
    }

    override fun put(key: String, bitmap: Bitmap) {
        memoryCache.put(key,bitmap)
    }

    override fun getImageFilePath(key: String): String {
        return diskCache.getImageFilePath(key)
    }

    override fun release() {
        memoryCache.release()
        diskCache.release()
    }
}
