/*
 * Helpers for preparing cached web resources. The two suspend functions turn callback-based HTTP
 * and download calls into a single ApiResult. A preload config body is wrapped in PreloadConfig
 * for parsing, and a download is saved under a given directory and file name. The other helpers
 * work on local files: collectFilePaths indexes files on disk by name, loadContentTypes builds an
 * extension-to-MIME map, and copyAssetWebPreloadSource unpacks a zipped bundle from assets into a
 * directory. No state is kept between calls; every helper writes into the map or directory it is
 * given.
 */
package com.wellevex.nosdk.web.cache

import android.content.Context
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ZipUtils
import com.wellevex.network.DownloadUtils
import com.wellevex.network.HttpUtils
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.utils.SafeResumer
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class OmniWebResourceManager2 {

    companion object Helper {

        // to fetch the config from given url
        suspend fun fetchPreloadConfig(url: String): ApiResult<PreloadConfig> = suspendCoroutine {
            // The coroutine stays suspended until HttpUtils calls back; each callback branch fills
            // the same result object and resumes it once.
            val resumer = SafeResumer(it)
            val result = ApiResult<PreloadConfig>()
            HttpUtils.get(url, object : HttpUtils.Callback {
                override fun onFailure(httpStatus: Int, message: String?) {
                    LogUtils.d("OmniWebResourceManager, preloadWeb config request failed, code = $httpStatus, msg = $message")
                    result.success = false
                    result.message = message
                    resumer.resume(result)
                }

                override fun onSuccess(content: String?) {
                    LogUtils.d("OmniWebResourceManager, preloadWeb config request: $content")
                    // A null or blank body is treated as a failure, so a successful result always
                    // carries a PreloadConfig in data.
                    if (content.isNullOrBlank()) {
                        result.success = false
                        result.message = "get the preload web config is null."
                        resumer.resume(result)
                    } else {
                        result.success = true
                        // The request url becomes configUrl and the raw body is parsed by
                        // PreloadConfig's init block.
                        result.data = PreloadConfig(url, content)
                        resumer.resume(result)
                    }
                }
            })
        }

        suspend fun downloadFile(resourceUrl: String, saveDirPath: String, fileName: String): ApiResult<Any> = suspendCoroutine {
            // Suspends until the listener reports an outcome: failure copies the listener's code
            // and message into the result, success sets only success and leaves data empty.
            val resumer = SafeResumer(it)
            val result = ApiResult<Any>()
            DownloadUtils.downloadFile(resourceUrl, saveDirPath, fileName, object : DownloadUtils.DownloadListener {
                override fun onFailed(code: Int, msg: String) {
                    LogUtils.e("OmniWebResourceManager, Download failed, code = $code, msg = $msg")
                    result.success = false
                    result.code = code
                    result.message = msg
                    resumer.resume(result)
                }

                // Progress is only logged and never resumes the coroutine.
                override fun onProgress(current: Int, total: Int) {
                    LogUtils.d("OmniWebResourceManager, Download onProgress, current => [$current], total => [$total]")
                }

                override fun onSuccess() {
                    LogUtils.d("OmniWebResourceManager, Download completed")
                    result.success = true
                    resumer.resume(result)
                }
            }, false)
        }

        /**
         * Flattens a directory tree into the given map, keyed by bare file name with the full path
         * as value. For example, a/x.js and b/x.js both map to key x.js, and whichever is visited
         * last wins. A null listFiles result, meaning not a directory or unreadable, adds nothing.
         */
        fun collectFilePaths(dir: File, map: HashMap<String, String>) {
            val subFileArray = dir.listFiles()
            if (subFileArray != null) {
                for (index in subFileArray.indices) {
                    val subFile = subFileArray[index]
                    if (subFile.isFile) {
                        map[subFile.name] = subFile.path
                    } else {
                        collectFilePaths(subFile, map)
                    }
                }
            }
        }

        /**
         * Reads ContentType.json from assets into the map. The file is joined line by line without
         * separators and parsed as one JSON object of key to MIME type.
         */
        fun loadContentTypes(context: Context, contentTypeMap: HashMap<String, String>) {
            var inputStream: InputStream? = null
            var buffReader: BufferedReader? = null
            try {
                inputStream = context.assets.open("ContentType.json")
                buffReader = BufferedReader(InputStreamReader(inputStream))
                val sbBuffer = StringBuilder()
                var line: String?
                while (true) {
                    line = buffReader.readLine()
                    if (line == null) {
                        break
                    } else {
                        sbBuffer.append(line)
                    }
                }
                JSONObject(sbBuffer.toString()).also {
                    val iterator = it.keys()
                    while (iterator.hasNext()) {
                        val key: String = iterator.next()
                        // A null value is stored as an empty string.
                        val value = (it[key] as String?) ?: ""
                        contentTypeMap[key] = value
                    }
                }
            } catch (e: Exception) {
                // Any failure while opening, reading or parsing adds these six fixed extensions
                // instead. Keys already copied before the failure stay in the map.
                e.printStackTrace()
                contentTypeMap[".html"] = "text/html"
                contentTypeMap[".jpeg"] = "image/jpeg"
                contentTypeMap[".jpg"] = "image/jpeg"
                contentTypeMap[".png"] = "image/png"
                contentTypeMap[".js"] = "application/javascript"
                contentTypeMap[".css"] = "text/css"
            } finally {
                // Both closes share one try, so if the stream's close throws, the reader is not
                // closed.
                try {
                    inputStream?.close()
                    buffReader?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @Throws(Exception::class)
        fun copyAssetWebPreloadSource(context: Context, assetsFileName: String, config: AssetsPreloadConfigBean, destDir: File) {
            val inputStream = context.applicationContext.assets.open(assetsFileName)
            val tempZipFile = File(destDir, "temp.zip")
            inputStream.use { input ->
                tempZipFile.createNewFile()
                FileOutputStream(tempZipFile).use { outputStream ->
                    val buf = ByteArray(1024)
                    var len: Int
                    while (input.read(buf).also { len = it } != -1) {
                        outputStream.write(buf, 0, len)
                    }
                    outputStream.flush()
                }
            }
            LogUtils.d("OmniWebResourceManager, copy ${assetsFileName}, success: $tempZipFile")
            ZipUtils.unZipFolder(tempZipFile.path, destDir.path)
            tempZipFile.delete()
            LogUtils.d("OmniWebResourceManager, copyAssetWebPreloadSource success")
        }
    }
}
