/*
 * Keeps a private on-disk cache of downloaded files, one per url, named by the url's MD5 hash.
 * initCache must run first: it sets cacheDir and deletes files untouched for more than 30 days. A
 * lookup that finds the file refreshes its modified time. Otherwise the lookup suspends while the
 * file downloads under a temp name.
 */
package com.wellevex.crosspromotion.utils

import android.content.Context
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.network.DownloadUtils
import java.io.File
import java.io.FileFilter
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.coroutines.suspendCoroutine

object DownloadCache {

    /**
     * Stays empty until initCache runs with a non-null context.
     */
    var cacheDir: String = ""

    /**
     * 文件缓存到哪里目录
     */

    fun initCache(application: Context?) {
        val debugEnabled = CpsLog.debugEnabled
        SdkLogger.logDebug("init download")
        application ?: return

        val cache = application.getDir("OcpSourceDownload", Context.MODE_PRIVATE)
        cacheDir = cache.path
        if (!cache.exists()) {
            cache.mkdirs()
        } else {
            // Example: expire is 2,592,000,000 ms, so a file last modified 31 days ago is deleted
            // and one modified 29 days ago is kept.
            val expire = TimeUnit.DAYS.toMillis(30)
            val now = System.currentTimeMillis()
            // 删除过期的文件
            cache.listFiles(FileFilter { isExpired(now, expire, it) })?.forEach {
                val debugEnabled = CpsLog.debugEnabled

                val date = Date(it.lastModified())
                SdkLogger.logDebug("Remove expired file[$it], lastModifyDate[$date]")
                it.delete()
            }
        }
    }

    fun isExpired(now: Long, expire: Long, file: File): Boolean {
        return now - file.lastModified() > expire
    }

    /**
     * The cached file of a url, downloaded into the cache first when it is not there; null when
     * the download fails.
     */
    suspend fun getCachedFile(url: String?): File? = downloadFile(url)?.let { File(it) }

    /**
     * 下载文件到ocp文件缓存目录,如果已经下载过，则直接返回本地文件路径
     */
    suspend fun downloadFile(url: String?): String? {
        if (url.isNullOrBlank()) {
            return null
        }
        val fileName = SecurityUtils.MD5(url)
        val localFile = File(cacheDir, fileName)
        return if (localFile.exists()) {
            // Touching the file on each hit keeps files still in use from being pruned by the
            // 30-day sweep in initCache.
            localFile.setLastModified(System.currentTimeMillis())
            return localFile.path
        } else {
            // Suspends until FileDownloadCallback resumes with the final path or null. Writing to
            // a _temp name first keeps a partly downloaded file from passing the exists check
            // above.
            suspendCoroutine {
                DownloadUtils.downloadFile(
                    url,
                    cacheDir,
                    "${fileName}_temp",
                    FileDownloadCallback(url, it, fileName, localFile),
                    false
                )
            }
        }
    }

}
