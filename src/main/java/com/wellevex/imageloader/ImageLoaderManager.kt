/*
 * A singleton that holds one ImageLoader and passes bitmap loading, file-path lookup and ImageView
 * filling through it. checkInit must run first: until then loader is null, so loadImage and
 * downloadImage return null and show does nothing. show tags the view with its URL, loads on the
 * main dispatcher and drops the result if the tag has changed in the meantime.
 */
package com.wellevex.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import com.wellevex.imageloader.core.ImageLoader
import com.wellevex.imageloader.options.ImageCacheOptions
import com.wellevex.imageloader.options.ImageViewShowOptions
import com.wellevex.imageloader.util.LogUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 图片加载管理器
 */
object ImageLoaderManager {

    private var loader : ImageLoader? = null


    /**
     * 初始化逻辑封装
     */
    fun checkInit(context: Context) {
        checkInit(context,ImageCacheOptions.Builder().build())
    }

    fun checkInit(context: Context, cacheOptions: ImageCacheOptions) {
        LogUtil.init(context)
        if (loader == null) {
            // Later calls keep the first loader, so options passed after it exists have no effect.
            loader = ImageLoader(context.applicationContext, cacheOptions)
        }
    }

    suspend fun loadImage(url: String?) : Bitmap? {
        return url?.let { loader?.getBitmap(it) }
    }

    suspend fun downloadImage(url: String?) :  String? {
        return url?.let { loader?.getImageFilePath(it) }
    }

    /**
     * 填充ImageView操作
     */

    fun show(imgUrl: String, view: ImageView) {
        show(imgUrl,view,ImageViewShowOptions.Builder().build())
    }

    fun show(imgUrl : String, view: ImageView, options : ImageViewShowOptions) {

        //记录View的TAG
        view.tag = imgUrl

        GlobalScope.launch(Dispatchers.Main) {
            val bitmap = loader?.getBitmap(imgUrl)
            // If the view was bound to another URL while this load ran, the tag no longer matches
            // and this stale bitmap is dropped.
            if (view.tag != imgUrl) {
                // 不是需要加载的Url
                return@launch
            }
            if (bitmap == null) {
                // Zero means no error image was set, so the view keeps whatever it showed before.
                if (options.errorResId != 0) {
                    view.setImageResource(options.errorResId)
                }
                return@launch
            }
            if (options.bitmapTransformation != null) {
                // 有转换操作，执行转换后再填充
                view.setImageBitmap(options.bitmapTransformation?.transform(bitmap, view.width, view.height))
                return@launch
            }
            view.setImageBitmap(bitmap)
        }
    }

    fun release() = loader?.release()
}
