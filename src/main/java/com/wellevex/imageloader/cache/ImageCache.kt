package com.wellevex.imageloader.cache

import android.graphics.Bitmap

/**
 * 图片缓存组件
 */
interface ImageCache {

    /**
     * 从缓存中取出bitmap
     *
     * @param key 缓存的key 推荐为URL的md5值
     *
     * @return 缓存的bitmap对象
     */
    fun get(key: String): Bitmap?

    /**
     * 存储图片缓存
     */
    fun put(key: String, bitmap: Bitmap)

    /**
     * 获取缓存图片路径
     */
    fun getImageFilePath(key: String) : String {
        // Caches without files keep this default, which names no file.
        return ""
    }

    /**
     * 释放资源
     */
    fun release()
}
