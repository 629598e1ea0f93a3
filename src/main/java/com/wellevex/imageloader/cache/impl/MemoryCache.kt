/*
 * Keeps bitmaps in an LruCache that counts both its capacity and each entry's size in KB units, so
 * the least recently used bitmaps are evicted once the total goes past the configured limit.
 */
package com.wellevex.imageloader.cache.impl

import android.graphics.Bitmap
import android.util.LruCache

import com.wellevex.imageloader.cache.ImageCache
import com.wellevex.imageloader.options.ImageCacheOptions
import com.wellevex.imageloader.options.SizeUnit
import com.wellevex.imageloader.util.LogUtil

/**
 * 基于内存的缓存，使用Lru算法
 */
class MemoryCache(options: ImageCacheOptions): ImageCache {

    // 缓存以键值对存储，key为String类型，value为Bitmap对象

    // 最大缓存大小，单位为KB，超过限制会采用LRU算法清理
    private val maxSize = options.maxMemoryCacheSize * options.memorySizeUnit.valueOfByte / SizeUnit.KB.valueOfByte

    /**
     * maxSize must convert to a positive Int, because LruCache rejects a maximum size of zero or
     * less.
     */
    init {
        LogUtil.d("options maxSize = ${options.maxMemoryCacheSize} ${options.memorySizeUnit}, so MaxSize = $maxSize Kb")
    }

    // 创建LruCache对象
    private val lruCache = object: LruCache<String, Bitmap>(maxSize.toInt()){

        // Integer division rounds down, so a bitmap smaller than one KB unit counts as zero; a
        // null value falls back to the base size.
        override fun sizeOf(key: String?, value: Bitmap?): Int {
            // 返回逐一计算单张图片的大小
            return value?.allocationByteCount?.div(SizeUnit.KB.valueOfByte) ?: super.sizeOf(key, value)
        }
    }

    override fun get(key: String): Bitmap? {
        return lruCache[key]
    }

    override fun put(key: String, bitmap: Bitmap) {
        lruCache.put(key,bitmap)
    }

    override fun release() {
        lruCache.evictAll()
    }
}
