/*
 * Stores bitmaps as files named by their key in a private app directory, with an age limit and a
 * size limit. On construction it lists the directory into a name list that get checks, then starts
 * a background cleanup. The cleanup deletes files older than the retention time and, when a
 * positive size limit is set, deletes the oldest remaining files until the total fits. get
 * refreshes a file's modification time so the cleanup treats it as recently used, and put writes
 * files on a background coroutine.
 */
package com.wellevex.imageloader.cache.impl

import android.content.Context
import android.graphics.Bitmap

import com.wellevex.imageloader.cache.ImageCache
import com.wellevex.imageloader.options.ImageCacheOptions
import com.wellevex.imageloader.util.BitmapUtils
import com.wellevex.imageloader.util.LogUtil

import java.io.File
import java.util.Date

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 *  磁盘缓存，使用硬盘空间Cache
 */
class DiskCache(context : Context, options: ImageCacheOptions) : ImageCache {

    // 图片最长的保存时间ms
    private val maxFileRetentionTime = options.getMaxDiskCacheFileRetentionTime()

    // 最大缓存大小（字节），超过限制会采用LRU算法清理
    private val maxFileSize = options.maxDiskCacheSize * options.diskSizeUnit.valueOfByte

    // 缓存文件的路径
    private val cacheParentDir = context.getDir("wellevex_img_cache",Context.MODE_PRIVATE)

    // 初始化文件名列表
    private val existFilesNameList = ArrayList<String>()

    /**
     * Field initializers and init blocks run in source order, so the directory and limits are
     * already set here; if listFiles() returns null, the name list stays empty.
     */
    init {
        LogUtil.d("MaxFileRetentionTime is $maxFileRetentionTime mills")
        LogUtil.d("MaxFileSize is $maxFileSize byte")

        // 初始化已经存在的匹配文件
        cacheParentDir.listFiles()?.forEach {
            existFilesNameList.add(it.name)
            LogUtil.d("img cache file = $it")
        }
        // 清理一次缓存文件
        cleanCache()
    }

    override fun get(key: String): Bitmap? {
        if (!existFilesNameList.contains(key)) {
            LogUtil.d("md5=$key img path not find")
            return null
        }
        // Touching the modification time here makes the size cleanup remove the least recently
        // read files first.
        val bitmapFile = File(cacheParentDir, key)
        // 设置为当前文件的最后修改时间
        bitmapFile.setLastModified(System.currentTimeMillis())
        // 进行读取文件缓存
        return BitmapUtils.readBitmapFromFilePath(bitmapFile.path)
    }

    override fun put(key: String, bitmap: Bitmap) {
        LogUtil.d("Call diskCache put file, key = $key")
        // The write runs on a background coroutine, so put returns before the file is on disk.
        GlobalScope.launch {
            val newBitmapFile = File(cacheParentDir, key)
            BitmapUtils.writeBitmapToFile(bitmap,newBitmapFile)
        }
    }

    override fun getImageFilePath(key: String): String {
        // The path is built from the key alone, so the file may not exist yet.
        return "${cacheParentDir.path}${File.separator}$key"
    }


    /**
     * 清理缓存文件
     */
    private fun cleanCache() {
        GlobalScope.launch {
            val allFiles = cacheParentDir.listFiles()
            if (allFiles != null) {

                val needRemoveFileList = ArrayList<File>()

                var remainFileSizeTotal = 0L

                val remainFileList = ArrayList<File>()

                allFiles.forEach { bitmapCacheFile->
                    val timeInterval = System.currentTimeMillis() - bitmapCacheFile.lastModified()
                    // Example: with a 7-day retention, a file last touched 8 days ago is removed
                    // whatever the size limit.
                    if (timeInterval >= maxFileRetentionTime) {
                        LogUtil.e("CacheFile ${bitmapCacheFile.path} will remove, last modified time is ${Date(bitmapCacheFile.lastModified())}")
                        // 超过最长保存时间，记录需要删除的文件列表
                        needRemoveFileList.add(bitmapCacheFile)
                    }else {
                        // 累加所有文件大小总和
                        remainFileSizeTotal += bitmapCacheFile.length()
                        // 记录剩余文件列表
                        remainFileList.add(bitmapCacheFile)
                    }
                }

                // 进行file大小校准，超过设置的最大值
                if(maxFileSize > 0){

                    // A limit of zero or less skips the size check entirely.
                    LogUtil.d("设置了最大缓存空间限制，最大的空间为： $maxFileSize byte")

                    // Example: 12 MB of unexpired files against a 10 MB limit gives an extraSize
                    // of 2 MB, so files are removed, oldest first, until at least 2 MB is freed or
                    // none remain.
                    var extraSize = remainFileSizeTotal - maxFileSize
                    if (extraSize > 0) {
                        // 存储文件和最后修改时间的映射
                        val fileLastModifiedMap = HashMap<String, Long>()
                        // The modification times are read once before sorting, so the comparator
                        // sees fixed values while the list is sorted.
                        remainFileList.forEach {file ->
                            fileLastModifiedMap[file.path] = file.lastModified()
                        }
                        remainFileList.sortWith(Comparator { file1, file2 ->
                            val lastModifiedTime1 = fileLastModifiedMap[file1.path] ?: 0
                            val lastModifiedTime2 = fileLastModifiedMap[file2.path] ?: 0
                            lastModifiedTime1.compareTo(lastModifiedTime2)
                        })

                        LogUtil.d("当前缓存的文件存储大小已经超出了最大存储限制，需要删除缓存文件")
                        // 超出大小限制，需要根据文件的修改时间由旧到新删除对象
                        do {
                            // The loop body runs at least once; a positive extraSize means the
                            // remaining total is above zero, so the list holds at least one file.
                            val removedFile = remainFileList.removeAt(0)
                            extraSize -= removedFile.length()
                            needRemoveFileList.add(removedFile)
                        }while (extraSize > 0 && remainFileList.size > 0)
                    }
                }

                // 删除文件操作
                if (needRemoveFileList.size > 0) {
                    LogUtil.e("需要删除的文件列表不为空， size = ${needRemoveFileList.size}")
                    needRemoveFileList.forEach { file->
                        file.delete()
                        LogUtil.d("File: $file , lastModifiedTime ${Date(file.lastModified())}")
                    }
                } else {
                    LogUtil.d("没有需要删除的缓存文件")
                }
            }
        }
    }

    /**
     * There is nothing to free, and the cached files stay on disk.
     */
    override fun release() {

    }
}
