/*
 * Serves offline copies of web pages to a WebView. Versioned resource bundles are downloaded as
 * zip archives, unpacked under the app-private "OmniWebCache/resource/<md5WebUrl>/<version>"
 * directory and indexed in in-memory maps, which interceptRequest consults to answer requests from
 * local files. init must run first (preloadWeb triggers it); it copies bundles from assets,
 * deletes stale version directories and rebuilds the maps from each page's config.json. Protocol
 * "1" pages index files per page by file name, while later protocols index full request URLs to
 * paths plus recorded response headers. Updates found by checkAndUpdateAsync are staged in the
 * pending maps and go live on the next refreshWebResourceIfUpdated, so a page being shown keeps
 * its current version.
 */
package com.wellevex.nosdk.web.cache

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import com.alibaba.fastjson.JSON
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.common.utils.ZipUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.utils.UrlParamStripper
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Collections
import java.util.Date
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * WebView使用相关功能
 */
object OmniWebResourceManager {

    /**
     * 文件扩展名和content-type的映射
     */
    private val contentTypes = HashMap<String, String>()

    /**
     * 资源是否正在预加载
     * key = jsonConfigUrl
     */
    private val preloading = Collections.synchronizedMap(HashMap<String, Boolean>())

    /**
     * 资源正在更新
     * key = md5WebUrl
     * value = 是/否
     */
    private val updating = Collections.synchronizedMap(HashMap<String, Boolean>())

    /**
     * 资源当前版本
     * key = md5WebUrl
     * value = version
     */
    private val versions = Collections.synchronizedMap(HashMap<String, String>())

    /**
     * 资源V1数据
     * key = md5WebUrl
     * value = {mapping, filePath}
     */
    private val v1Resources = Collections.synchronizedMap(HashMap<String, HashMap<String, String>>())


    /**
     * 资源V2数据，网页请求url和本地存储path的映射
     * key = websourceUrl
     * value = filePath
     */
    private val resourcePaths = Collections.synchronizedMap(HashMap<String, String>())

    /**
     * 已经被拦截的的资源
     */
    private val loadedUrls = Collections.synchronizedSet(HashSet<String>())

    /**
     * 资源V2数据，网页请求url和对应返回头的映射
     * key = websourceUrl
     * value = {key: value, ...}
     */
    private val resourceHeaders = Collections.synchronizedMap(HashMap<String, JSONObject>())

    /**
     * 等待更新的资源，资源路径映射（V1 或 V2）
     * key = md5WebUrl
     * value = {mapping, filePath}
     */
    private val pendingResourceMaps = Collections.synchronizedMap(HashMap<String, HashMap<String, String>>())

    /**
     * 等待更新的资源，资源V2数据，网页请求url和对应返回头的映射
     * key = md5WebUrl
     * value = {websourceUrl: headers, ...}
     */
    private val pendingHeaders = Collections.synchronizedMap(HashMap<String, HashMap<String, JSONObject>>())

    /**
     * 等待更新的资源版本号
     * key = md5WebUrl
     * value = version
     */
    private val pendingVersions = Collections.synchronizedMap(HashMap<String, String>())

    /**
     * 资源协议版本映射
     * key = md5WebUrl
     * value = protocolVersion
     */
    private val protocolVersions = Collections.synchronizedMap(HashMap<String, String>())

    /**
     * 标记是否已初始化
     */
    @Volatile
    private var initialized = false

    /**
     * Serializes init so that concurrent callers, such as several preloadWeb coroutines, run the
     * directory scan only once; initialized is checked before and again inside the lock, so
     * callers that waited on the lock return without scanning.
     */
    private val initMutex = Mutex()

    fun isLoaded(url: String): Boolean {
        if (loadedUrls.contains(url)) {
            return true
        }
        if (url.contains("#")) {
            val tag = url.substring(0, url.indexOf("#"))
            return loadedUrls.contains(tag)
        }
        return false
    }

    /**
     * Rebuilds the in-memory indexes from disk on the IO dispatcher. For each per-page directory
     * under resource/, it keeps only the version named in config.json and fills versions,
     * protocolVersions and either v1Resources or resourcePaths/resourceHeaders. It then loads the
     * extension table used as the content-type fallback. An exception inside one directory is
     * printed and that directory skipped, so one corrupt entry does not stop the others from
     * loading.
     */
    suspend fun init(context: Context) {
        if (initialized) return
        initMutex.withLock {
        if (initialized) return
        LogUtils.d("OmniWebResourceManager init")
        withContext(Dispatchers.IO) {


            // getDir creates the directory if needed; every method here resolves the same name,
            // with "download" and "resource" subdirectories beneath it.
            val cacheDir: File = context.getDir("OmniWebCache", Context.MODE_PRIVATE)
            val resourceDir = File(cacheDir, "resource")
            // Runs before the scan so that bundles copied from assets are indexed in the same
            // pass.
            copyPreloadAssets(context, resourceDir)

            // 加载预载入资源数据
            resourceDir.listFiles()?.forEach {
                try {
                    // Each subdirectory name is the md5WebUrl key used by every map here; plain
                    // files and empty directories are skipped.
                    if (it.isDirectory && it.listFiles()?.isNotEmpty() == true) {
                        LogUtils.d("OmniWebResourceManager, handle $it")
                        val webUrlMD5 = it.name
                        // 监测配置文件是否存在，若不存在则重建配置文件
                        var configFile = File(it.path, "config.json")
                        // A directory without config.json gets one whose version is the name of
                        // the first entry listFiles returns; e.g. a single child "1.0.3" yields
                        // {"version":"1.0.3"}.
                        if (!configFile.exists()) {
                            LogUtils.d("OmniWebResourceManager, to compatible the old sdk, create the config.json, to record the web source's version.")
                            val size = it.listFiles()?.size ?: 0
                            // return@forEach moves on to the next page directory instead of
                            // leaving init.
                            if (size == 0) return@forEach
                            configFile.writeText("{\"version\":\"${it.listFiles()!![0].name}\"}")
                        }
                        // 加载配置及资源
                        val config = PreloadConfig("", configFile.readText())
                        // Deletes every sibling except the current version and config.json.
                        // updateWebResource rewrites config.json before its version goes live, so
                        // at the next start the new version is loaded and the older directory is
                        // deleted here.
                        it.listFiles { _, name -> name != config.version && name != "config.json" }
                            ?.forEach { versionFile ->
                                if (versionFile.exists()) {
                                    versionFile.deleteRecursively()
                                }
                                LogUtils.d("OmniWebResourceManager, remove the old version webResource: $versionFile")
                            }
                        protocolVersions[webUrlMD5] = config.protocolVersion
                        // Protocol "1": every file under the version directory goes into one map
                        // per page, which resolveCachePath later searches by file name.
                        if (config.protocolVersion == "1") {
                            LogUtils.d("OmniWebResourceManager, Read the old protocol web cache files.")
                            val resourceFile = File(it.path, config.version)
                            versions[webUrlMD5] = config.version
                            val resourceMap = HashMap<String, String>()
                            OmniWebResourceManager2.collectFilePaths(resourceFile, resourceMap)
                            v1Resources[webUrlMD5] = resourceMap
                        } else {
                            LogUtils.d("OmniWebResourceManager, web cache protocol > v1")
                            versions[webUrlMD5] = config.version
                            val resourceFiles = config.resourceFilesJson
                            if (resourceFiles != null) {
                                val resourceFilePath =
                                    "${it.path}${File.separator}${config.version}${File.separator}"
                                for (key in resourceFiles.keys()) {
                                    resourceFiles.optJSONObject(key)?.let { one ->
                                        val filePath = one.optString("file")
                                        // An entry whose file resolves outside the version
                                        // directory, such as "../x", is skipped and gets neither
                                        // path nor headers.
                                        if (!isInsideDir(File(resourceFilePath), File(resourceFilePath + filePath))) {
                                            return@let
                                        }
                                        resourcePaths[key] = resourceFilePath + filePath
                                        val headers = one.optJSONObject("headers")
                                        if (headers != null) {
                                            resourceHeaders[key] = headers
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        LogUtils.d("OmniWebResourceManager, $it is not dir or empty dir.")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Filled through OmniWebResourceManager2; interceptRequest reads it only when
            // MimeTypeMap has no type for the file.
            OmniWebResourceManager2.loadContentTypes(context, contentTypes)
        }
        // Set only after the maps are built and while still holding the lock; being volatile,
        // callers that skip the lock through the early check see the finished maps.
        initialized = true
        LogUtils.d("OmniWebResourceManager init end.")
        }
    }

    /**
     * True only when child's canonical path lies strictly below baseDir, because a separator is
     * appended. With base "/c/res", "/c/res/1.0/a.js" passes, "/c/res/../x" canonicalizes to
     * "/c/x" and fails, "/c/res2/a" fails and "/c/res" itself fails. An IOException while
     * canonicalizing counts as outside.
     */
    private fun isInsideDir(baseDir: File, child: File): Boolean {
        return try {
            child.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Takes the extension from the path via Android's MimeTypeMap and maps it to a type; returns
     * null when the extension is missing or unknown, which sends interceptRequest to its own
     * table.
     */
    private fun mimeTypeOf(url: String): String? {
        val ext = MimeTypeMap.getFileExtensionFromUrl(url)
        return if (ext != null) {
            val mimeTypeMap = MimeTypeMap.getSingleton()
            mimeTypeMap.getMimeTypeFromExtension(ext)
        } else null
    }

    /**
     * 清除某个webUrl下所有资源
     * @param webUrl 目标网页
     */
    fun clearWebResource(context: Context, webUrl: String?) {
        // Deletes one page's resource directory and forgets its current and pending version and
        // maps. The key is derived exactly as in getVersion, so URLs that differ only in query or
        // fragment clear the same page. loadedUrls is not keyed by page, so it is emptied
        // completely.
        LogUtils.d("OmniWebResourceManager, clearWebResource, url = $webUrl")
        webUrl?.let {
            val cacheDir = context.getDir("OmniWebCache", Context.MODE_PRIVATE)
            val md5WebUrl = SecurityUtils.MD5(UrlParamStripper.stripUrlQueryAndFragment(it))
            val resourceDir = "${cacheDir}${File.separator}resource${File.separator}${md5WebUrl}"
            File(resourceDir).deleteRecursively()

            loadedUrls.clear()
            versions.remove(md5WebUrl)
            v1Resources.remove(md5WebUrl)
            pendingVersions.remove(md5WebUrl)
            pendingResourceMaps.remove(md5WebUrl)
            pendingHeaders.remove(md5WebUrl)
        }
    }

    /**
     * 清除所有webUrl下所有资源
     */
    fun clearAllWebResource(context: Context) {
        // Deletes the whole cache tree, downloads included, and empties the listed indexes, so
        // requests go to the network until a new preload.
        LogUtils.d("OmniWebResourceManager, clearAllWebResource")
        val cacheDir = context.getDir("OmniWebCache", Context.MODE_PRIVATE)
        cacheDir.deleteRecursively()

        loadedUrls.clear()
        resourcePaths.clear()
        v1Resources.clear()
        versions.clear()
        pendingVersions.clear()
        pendingResourceMaps.clear()
        pendingHeaders.clear()
    }

    /**
     * 查询当前的网页的版本
     */
    fun getVersion(webUrl: String): String? {
        // Version currently being served for the page, ignoring query and fragment; null if the
        // page was never preloaded or loaded at init. A staged version is not reported until
        // refreshWebResourceIfUpdated promotes it.
        val md5WebUrl = SecurityUtils.MD5(UrlParamStripper.stripUrlQueryAndFragment(webUrl))
        return versions[md5WebUrl]
    }

    /**
     * 刷新网页，更新pending的网页资源
     */
    fun refreshWebResourceIfUpdated(webUrl: String) {
        // Promotes an update staged by updateWebResource. It needs entries in pendingVersions,
        // protocolVersions and pendingResourceMaps, and for protocols other than "1" also in
        // pendingHeaders; if any is missing it returns and leaves the staged data as is. Protocol
        // "1" replaces the page's whole map, while later protocols merge URL-keyed entries into
        // the shared maps, overwriting matching URLs and keeping the rest.
        val md5WebUrl = SecurityUtils.MD5(UrlParamStripper.stripUrlQueryAndFragment(webUrl))
        LogUtils.d("OmniWebResourceManager, refreshWebResourceIfCacheUpdate")
        val newVersion = pendingVersions[md5WebUrl] ?: return
        val protocol = protocolVersions[md5WebUrl] ?: return
        val resourceMap = pendingResourceMaps[md5WebUrl] ?: return
        if (protocol == "1") {
            v1Resources[md5WebUrl] = resourceMap
            pendingVersions.remove(md5WebUrl)
            pendingResourceMaps.remove(md5WebUrl)
        } else {
            val headers = pendingHeaders[md5WebUrl] ?: return
            resourcePaths.putAll(resourceMap)
            resourceHeaders.putAll(headers)
            pendingResourceMaps.remove(md5WebUrl)
            pendingHeaders.remove(md5WebUrl)
        }
        // The version is written after the maps are switched, so getVersion reports the new
        // version only once it can be served.
        versions[md5WebUrl] = newVersion
        pendingVersions.remove(md5WebUrl)
        LogUtils.d("OmniWebResourceManager, refreshWebResourceIfCacheUpdate success, [$webUrl], newVersion[$newVersion], protocol[${protocol}]")
    }

    /**
     * 预加载web资源
     * @param context Context
     * @param jsonConfigUrl String 预加载配置地址
     * @param callback 预加载结果回调
     */
    fun preloadWeb(
        context: Context,
        jsonConfigUrl: String?,
        callback: OnSdkCallback<PreloadConfig>?
    ) {
        // A null or blank URL returns without calling the callback.
        if (jsonConfigUrl.isNullOrBlank()) {
            LogUtils.d("OmniWebResourceManager, preloadWeb failed, jsonConfigUrl is null or blank.")
            return
        }
        // Runs in GlobalScope on the IO dispatcher, not bound to any lifecycle; the callback is
        // called on that background thread.
        GlobalScope.launch(Dispatchers.IO) {
            if (!initialized) {
                init(context)
            }
            // put returns the previous value; a previous true means a preload of the same config
            // URL is running, so this call is dropped without calling the callback. Every later
            // exit path resets the entry to false so later calls can proceed.
            if (preloading.put(jsonConfigUrl, true) == true) {
                LogUtils.e("OmniWebResourceManager, $jsonConfigUrl is preloading, ignore current preloadWeb action.")
                return@launch
            }
            preloading[jsonConfigUrl] = true
            BiReporter.logWebviewEvent("pre_load", EventParams.urlParams(jsonConfigUrl))
            // On failure, the fetch's code and message go to the callback unchanged.
            val result = OmniWebResourceManager2.fetchPreloadConfig(jsonConfigUrl)
            if (!result.isSuccess) {
                preloading[jsonConfigUrl] = false
                callback?.onFailed(result.code, result.message)
                BiReporter.logWebviewEvent("pre_load_fail",
                    EventParams.urlVersionResultParams(jsonConfigUrl, "", -1,
                        result.message ?: "get web resource config failed"))
                return@launch
            }

            val config = result.data!!
            // 预加载web资源
            WebResourceUrlStore.saveWebUrl(context, config.md5WebUrl, jsonConfigUrl)
            // Reports success without downloading when the cached version already equals
            // config.version.
            val ret = preloadResource(context, config)
            preloading[jsonConfigUrl] = false
            if (ret.isSuccess) {
                callback?.onSuccess(config)
                BiReporter.logWebviewEvent("pre_load_suc",
                    EventParams.urlVersionParams(config.configUrl, config.version))
            } else {
                callback?.onFailed(ret.code, ret.message)
                BiReporter.logWebviewEvent("pre_load_fail",
                    EventParams.urlVersionResultParams(config.configUrl,
                        config.version,
                        ret.code,
                        ret.message ?: "preload fail"))
            }
            LogUtils.d("OmniWebResourceManager, $jsonConfigUrl preload success.")
        }

    }

    /**
     * 在WebViewClient.shouldInterceptRequest里使用，
     * 等同与WebViewClient.shouldInterceptRequest(webView, url)
     * @param md5WebUrl String, 目标网页的url MD5值
     * @param currentWebUrl String, 目标网页的url
     * @param interceptRequestUrl String, 当前请求的资源
     * @return WebResourceResponse
     */

    fun interceptRequest(
        md5WebUrl: String,
        currentWebUrl: String,
        interceptRequestUrl: String?
    ): WebResourceResponse? {
        // Answers a WebView request from the cache or returns null, letting the WebView load from
        // the network: null for a blank URL, no cached path, a missing file or any error while
        // building the response. URLs served are recorded in loadedUrls for isLoaded; a missing
        // file removes the URL from it.
        if (interceptRequestUrl.isNullOrBlank()) {
            return null
        }
        val resourceFile =
            getResourceFile(md5WebUrl, currentWebUrl, interceptRequestUrl) ?: return null
        if (!resourceFile.exists()) {
            LogUtils.d("OmniWebResourceManager, resourceFile $resourceFile is not exist.")
            loadedUrls.remove(interceptRequestUrl)
            return null
        }
        loadedUrls.add(interceptRequestUrl)

        return try {
            // Content type comes from MimeTypeMap by path, else from contentTypes keyed by the
            // extension with its dot (e.g. "app.webmanifest" looks up ".webmanifest"), else
            // "application/octet-stream".
            var contentType = mimeTypeOf(resourceFile.path)
            if (null == contentType) {
                val type =
                    resourceFile.name.let { if (it.contains(".")) it.substring(it.lastIndexOf(".")) else "" }
                contentType = contentTypes[type] ?: "application/octet-stream"
            }
            // Defaults are file length, a 30-day expires date and CORS for any origin; headers
            // recorded in the config are copied afterward and replace defaults whose names match
            // exactly, since HashMap keys are case-sensitive.
            val responseHeaders: MutableMap<String, String> = HashMap()
            responseHeaders["Content-Length"] = resourceFile.length().toString()
            responseHeaders["Content-Type"] = contentType
            responseHeaders["expires"] =
                Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30L)).toString()
            responseHeaders["Access-Control-Allow-Origin"] = "*"
            // 添加网络请求返回头
            val requestHeaders = getResponseHeaders(interceptRequestUrl)
            if (requestHeaders != null) {
                for (entry in requestHeaders) {
                    responseHeaders[entry.key] = entry.value
                }
            }
            LogUtils.d("OmniWebResourceManager, interceptRequestUrl=$interceptRequestUrl, mimeType=$contentType filePath=${resourceFile.path}")
            LogUtils.d("OmniWebResourceManager, response header = $responseHeaders")
            // The open stream goes to the WebResourceResponse together with status 200 and a utf-8
            // charset for every content type.
            val fileInputStream = FileInputStream(resourceFile)
            WebResourceResponse(
                contentType, "utf-8", 200, "ok",
                responseHeaders, fileInputStream
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 取出资源配置中记录的返回头
     */
    private fun getResponseHeaders(interceptRequestUrl: String): Map<String, String>? {
        // Headers recorded for the request URL without query or fragment, converted from JSON to a
        // string map; null when none were recorded, as for every protocol "1" page, because only
        // later protocols fill resourceHeaders.
        val key = UrlParamStripper.stripUrlQueryAndFragment(interceptRequestUrl)
        if (!resourceHeaders.containsKey(key)) {
            return null
        }
        val headers = HashMap<String, String>()
        val headersJson = resourceHeaders[key]
        headersJson?.keys()?.forEach { name ->
            headers[name] = headersJson.optString(name) ?: ""
        }
        return headers
    }

    /**
     * 请求是否需要更新网页资源
     * @param context Context
     * @param webUrl String 网页地址
     */
    fun checkAndUpdateAsync(context: Context, webUrl: String): Future<*> {
        // First promotes any update staged by an earlier check, so the page gets the last
        // downloaded version, then starts a new check on a worker thread; a version found by this
        // check is only served after a later call. The returned Future lets the caller wait for or
        // cancel the check.
        refreshWebResourceIfUpdated(webUrl)
        return ThreadHelper.submitWorkThread {
            checkAndUpdate(webUrl, context)
        }
    }

    /**
     * Blocks the calling worker thread for a whole fetch, download and unzip. The per-page
     * updating flag admits only one check at a time: put returns the previous value, and a
     * previous true drops this call.
     */
    private fun checkAndUpdate(
        url: String,
        context: Context
    ) {
        val md5WebUrl = SecurityUtils.MD5(UrlParamStripper.stripUrlQueryAndFragment(url))
        if (updating.put(md5WebUrl, true) == true) {
            LogUtils.e("OmniWebResourceManager, $url is doing asyncCheckWebResourceAndUpdate, ignore this action.")
            return
        }
        BiReporter.logWebviewEvent("web_res_update", EventParams.webViewUrlParams(url))
        // 检验url是否匹配当前的jsonConfigUrl
        val jsonConfigUrl = WebResourceUrlStore.getSavedUrl(context, md5WebUrl)
        if (jsonConfigUrl.isNullOrBlank()) {
            updating[md5WebUrl] = false
            BiReporter.logWebviewEvent("web_res_update_fail", EventParams.loadUrlResultParams(url, -1, "not match config url"))
            LogUtils.d("OmniWebResourceManager, ${Thread.currentThread()} The url[$url] don't match the jsonConfigUrl.")
            return
        }
        LogUtils.d("OmniWebResourceManager, ${Thread.currentThread()} runBlocking to update checkWebResource")
        // runBlocking lets this plain worker-thread function call the suspend fetch and update
        // functions in order.
        runBlocking {
            updating[md5WebUrl] = true
            val start = System.currentTimeMillis()
            val result = OmniWebResourceManager2.fetchPreloadConfig(jsonConfigUrl)
            if (!result.isSuccess) {
                BiReporter.logWebviewEvent("web_res_update_fail", EventParams.loadUrlResultParams(url, -2, result.message ?: "fetch preload config failed."))
                updating[md5WebUrl] = false
                LogUtils.d("OmniWebResourceManager, ${Thread.currentThread()} The get webJsonConfig failed.[$jsonConfigUrl]")
                return@runBlocking
            }

            // 更新web资源
            val config = result.data!!
            // Compared with the version currently served; a version that is staged but not yet
            // promoted is not consulted.
            val lastVersion = getVersion(url)
            if (lastVersion == config.version) {
                // The event result is 0 when nothing changed and 1 after an update; failures use
                // -1, -2 and -3 by stage.
                BiReporter.logWebviewEvent("web_res_update_success", EventParams.loadTimeParams(url, 0, System.currentTimeMillis() - start, lastVersion))
                updating[md5WebUrl] = false
                LogUtils.d("OmniWebResourceManager, ${Thread.currentThread()} The web resource not update.")
                return@runBlocking
            }

            LogUtils.d("OmniWebResourceManager, ${Thread.currentThread()} Update the web resource: $url")
            val reqResult = updateWebResource(context, config)
            if (reqResult.isSuccess) {
                BiReporter.logWebviewEvent("web_res_update_success", EventParams.loadTimeParams(url, 1, System.currentTimeMillis() - start, config.version))
            } else {
                BiReporter.logWebviewEvent("web_res_update_fail", EventParams.loadUrlResultParams(url, -3, "update web resource fail, code:${reqResult.code}, msg:${reqResult.message}"))
            }
            updating[md5WebUrl] = false
        }
        LogUtils.d("OmniWebResourceManager, ${Thread.currentThread()} end update checkWebResource")
    }

    /**
     * 升级web资源
     */
    private suspend fun updateWebResource(
        context: Context,
        config: PreloadConfig
    ): ApiResult<Unit> {
        // Downloads and unpacks a new version beside the one being served, rewrites config.json
        // and stages its maps in the pending maps, leaving the served maps untouched until
        // refreshWebResourceIfUpdated. Result code -1 means an invalid name or version or a
        // failure while unpacking or indexing; a failed download passes on the download's own
        // code.
        val result = ApiResult<Unit>()
        LogUtils.d("OmniWebResourceManager, update web resource, webUrl = ${config.webUrl}, resourceUrl = ${config.resourceUrl}")
        // 更新最新资源
        val cacheDir = context.getDir("OmniWebCache", Context.MODE_PRIVATE).path
        val downloadDir = "${cacheDir}${File.separator}download"
        val webResourceDir = File("$cacheDir${File.separator}resource${File.separator}${config.md5WebUrl}")
        // Rejects a version or name that would leave its directory: "../x" resolves outside, and
        // "" or "." fail because the child must lie strictly inside. Unlike preloadResource, the
        // zip here is named "<name>-<version>.zip".
        if (!isInsideDir(webResourceDir, File(webResourceDir, config.version)) ||
            !isInsideDir(File(downloadDir), File(downloadDir, "${config.name}-${config.version}.zip"))
        ) {
            LogUtils.e("OmniWebResourceManager, invalid resource name or version[${config.name}, ${config.version}]")
            result.code = -1
            result.message = "invalid resource name or version"
            return result
        }
        val downloadRet =
            OmniWebResourceManager2.downloadFile(config.resourceUrl, downloadDir, "${config.name}-${config.version}.zip")
        if (!downloadRet.isSuccess) {
            LogUtils.e("OmniWebResourceManager,[${config.resourceUrl}] download failed.")
            result.code = downloadRet.code
            result.message = downloadRet.message
            return result
        }

        val md5WebUrl = config.md5WebUrl
        val resourceDir =
            File("$cacheDir${File.separator}resource${File.separator}${md5WebUrl}")

        // Set on config before config.toJson() below is called.
        val oldVersion = versions[md5WebUrl]
        if (!oldVersion.isNullOrBlank()) {
            LogUtils.d("OmniWebResourceManager, the webResource[${config.webUrl}] old version is $oldVersion")
            config.oldVersion = oldVersion
        }

        try {
            val zipFile = "$downloadDir${File.separator}${config.name}-${config.version}.zip"

            ZipUtils.unZipFolder(
                zipFile,
                resourceDir.path + File.separator + config.version
            )
            File(zipFile).delete()

            // config.json now names the new version while memory still serves the old one; if the
            // update is never promoted, the next init loads the new version from this file.
            val configInfoJson = config.toJson()
            if (configInfoJson != null) {
                LogUtils.d("OmniWebResourceManager, update the webResource config: $configInfoJson")
                val configFile =
                    File(resourceDir.path + File.separator + "config.json")
                configFile.writeText(configInfoJson)
            }

            // record
            protocolVersions[md5WebUrl] = config.protocolVersion
            pendingVersions[md5WebUrl] = config.version
            if (config.protocolVersion == "1") {
                val resourceFile = File(resourceDir.path, config.version)
                val resourceMap = HashMap<String, String>()
                OmniWebResourceManager2.collectFilePaths(resourceFile, resourceMap)
                pendingResourceMaps[md5WebUrl] = resourceMap
            } else {
                val resourceFiles = config.resourceFilesJson
                // Same URL-to-file indexing and escape check as init, but into local maps that
                // become the pending entries; with no resourceFilesJson nothing is staged here,
                // and refreshWebResourceIfUpdated then returns early.
                if (resourceFiles != null) {
                    val params = HashMap<String, String>()
                    val headers = HashMap<String, JSONObject>()
                    val resourceFilePath =
                        "${resourceDir.path}${File.separator}${config.version}${File.separator}"
                    for (key in resourceFiles.keys()) {
                        resourceFiles.optJSONObject(key)?.let { one ->
                            val filePath = one.optString("file")
                            if (!isInsideDir(File(resourceFilePath), File(resourceFilePath + filePath))) {
                                return@let
                            }
                            params[key] = resourceFilePath + filePath
                            val header = one.optJSONObject("headers")
                            if (header != null) {
                                headers[key] = header
                            }
                        }
                    }
                    pendingResourceMaps[md5WebUrl] = params
                    pendingHeaders[md5WebUrl] = headers
                }
            }
            LogUtils.d("OmniWebResourceManager, update web resource success[${config.webUrl}]")
            result.isSuccess = true
        } catch (e: Exception) {
            // Any exception while unpacking, writing or indexing becomes code -1 with the
            // exception's message.
            e.printStackTrace()
            result.message = e.message
            result.code = -1
        }
        return result
    }

    /**
     * Protocol "1" pages are resolved through their own map by resolveCachePath. Any other value,
     * including no entry, uses resourcePaths, which is keyed by request URL alone, so a URL cached
     * for one page is also served while another page is shown.
     */
    private fun getResourceFile(
        md5WebUrl: String,
        currentWebUrl: String,
        interceptRequestUrl: String
    ): File? {
        return if (protocolVersions[md5WebUrl] == "1") {
            LogUtils.d("OmniWebResourceManager, getResourceFile, protocol is V1, currentWebUrl = $currentWebUrl, interceptRequestUrl = $interceptRequestUrl")
            val cachePath = resolveCachePath(md5WebUrl, currentWebUrl, interceptRequestUrl)
            if (cachePath.isNullOrBlank()) {
                null
            } else {
                LogUtils.d("OmniWebResourceManager, getResourceFile[$interceptRequestUrl], match the cache path[$cachePath]")
                File(cachePath)
            }
        } else {
            LogUtils.d("OmniWebResourceManager, getResourceFile, protocol is ${protocolVersions[md5WebUrl]}, currentWebUrl = $currentWebUrl, interceptRequestUrl = $interceptRequestUrl")
            val key = UrlParamStripper.stripUrlQueryAndFragment(interceptRequestUrl)

            val cachePath = resourcePaths[key]
            if (cachePath.isNullOrBlank()) {
                null
            } else {
                LogUtils.d("OmniWebResourceManager, getResourceFile[$interceptRequestUrl], find the cache path[$cachePath]")
                File(cachePath)
            }
        }
    }

    private fun resolveCachePath(
        md5WebUrl: String,
        currentWebUrl: String,
        interceptRequestUrl: String
    ): String? {
        val resources = v1Resources[md5WebUrl]
        if (resources.isNullOrEmpty()) return null
        var cachePath: String? = null
        if (UrlParamStripper.stripUrlQueryAndFragment(currentWebUrl) == UrlParamStripper.stripUrlQueryAndFragment(
                interceptRequestUrl
            )
        ) {
            cachePath = resources["index.html"]
        } else {
            val uri = Uri.parse(interceptRequestUrl)
            val filename = uri.lastPathSegment ?: ""
            LogUtils.e("uri = $uri, last = $filename")
            cachePath = resources[filename]
        }
        if (cachePath.isNullOrBlank()) {
            return null
        }
        return cachePath
    }

    /**
     * 从预下载资源文件中复制assets/omniweb/preload/sdk/preload_config.json资源到缓存目录中
     */
    private fun copyPreloadAssets(context: Context, resourceDir: File) {
        // Seeds the cache from APK assets: reads omniweb/preload/sdk/preload_config.json as a list
        // of AssetsPreloadConfigBean and copies each bundle whose page directory does not exist
        // yet, then saves its preload URL for later update checks. Existing directories are not
        // touched, so a downloaded version is not replaced by the bundled one. A missing or blank
        // asset file makes this a no-op.
        try {
            val assetManager = context.applicationContext.assets
            val preloadJson = try {
                val stream = assetManager.open("omniweb/preload/sdk/preload_config.json")
                stream.use {
                    String(it.readBytes(), Charsets.UTF_8)
                }
            } catch (e: Exception) {
                null
            }
            if (preloadJson.isNullOrBlank()) {
                LogUtils.d("OmniWebResourceManager, omniweb/preload/sdk/preload_config.json is not exist.")
                return
            }
            val list =
                JSON.parseArray(preloadJson, AssetsPreloadConfigBean::class.java)
            if (!resourceDir.exists()) {
                resourceDir.mkdirs()
            }
            list?.forEach { preload ->
                LogUtils.d("OmniWebResourceManager, $preload")
                val md5WebUrl = SecurityUtils.MD5(UrlParamStripper.stripUrlQueryAndFragment(preload.webUrl))
                val webResourceDir = File(resourceDir, md5WebUrl)
                if (!webResourceDir.exists()) {
                    LogUtils.d("OmniWebResourceManager, [${preload.webUrl}]'s dir is not exists or empty, copy from asset file.")
                    try {
                        webResourceDir.mkdirs()
                        val sourceAssetPath = "omniweb/preload/sdk/${preload.source}"
                        OmniWebResourceManager2.copyAssetWebPreloadSource(context, sourceAssetPath, preload, webResourceDir)
                        WebResourceUrlStore.saveWebUrl(context, md5WebUrl, preload.preloadUrl)
                    } catch (e: Exception) {
                        LogUtils.e("OmniWebResourceManager, copyAssetWebPreloadSource fail[${preload.webUrl}]", e)
                        webResourceDir.deleteRecursively()
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e("OmniWebResourceManager, copyAssetPreloadResource failed", e)
        }
    }

    /**
     * 加载预载入web资源
     * @param context Context
     * @param config PreloadConfig 预加载配置
     */
    private suspend fun preloadResource(
        context: Context,
        config: PreloadConfig
    ): ApiResult<Unit> {
        // Used by preloadWeb: downloads, unpacks and serves a version at once, with no staging. A
        // version equal to the cached one succeeds without download. Code -2 means an invalid
        // version or a failed download; -3 means unzipping or writing config.json failed.
        val result = ApiResult<Unit>()
        // 检测版本是否一致，一致则直接返回成功
        val md5WebUrl = config.md5WebUrl
        val oldVersion = versions[md5WebUrl]
        if (oldVersion == config.version) {
            LogUtils.d("OmniWebResourceManager, The web url = ${config.webUrl}, version[${config.version}] had preloaded.")
            result.isSuccess = true
            return result
        }

        // 下载压缩文件到download目录
        val cacheDir = context.getDir("OmniWebCache", Context.MODE_PRIVATE).path
        val downloadDir = "${cacheDir}${File.separator}download"
        val webResourceDir = File("$cacheDir${File.separator}resource${File.separator}${md5WebUrl}")
        // Same containment check as updateWebResource; here the zip is named
        // "<md5WebUrl>-<version>.zip".
        if (!isInsideDir(webResourceDir, File(webResourceDir, config.version)) ||
            !isInsideDir(File(downloadDir), File(downloadDir, "${config.md5WebUrl}-${config.version}.zip"))
        ) {
            LogUtils.e("OmniWebResourceManager, invalid resource version[${config.version}]")
            result.code = -2
            result.message = "invalid resource version"
            return result
        }
        val downloadResult = OmniWebResourceManager2.downloadFile(
            config.resourceUrl,
            downloadDir,
            "${config.md5WebUrl}-${config.version}.zip"
        )
        if (!downloadResult.isSuccess) {
            LogUtils.e("OmniWebResourceManager, download the web resource failed")
            result.code = -2
            result.message =
                "Download failed, code = ${downloadResult.code}, msg = ${downloadResult.message}"
            return result
        }

        // 解压下载的文件到resource目录
        val resourceDir =
            File("$cacheDir${File.separator}resource${File.separator}${md5WebUrl}")

        val zipFile = "$downloadDir${File.separator}${config.md5WebUrl}-${config.version}.zip"
        try {
            ZipUtils.unZipFolder(
                zipFile,
                resourceDir.path + File.separator + config.version
            )
            File(zipFile).delete()

            // create a configFile
            LogUtils.d("OmniWebResourceManager, The webConfig protocolVersion is ${config.protocolVersion}, save config file.")
            val configInfoJson = config.toJson()
            if (configInfoJson != null) {
                val configFile =
                    File(resourceDir.path, "config.json")
                configFile.writeText(configInfoJson)
            }
        } catch (e: Exception) {
            // Deletes the partial version directory and the zip so a retry starts clean; the old
            // version and its maps are untouched.
            e.printStackTrace()
            LogUtils.e("OmniWebResourceManager, web资源文件解压失败: ${config.name}")
            result.code = -3
            result.message = "unzip the resource failed"
            try {
                File(resourceDir.path + File.separator + config.version).deleteRecursively()
                File(zipFile).delete()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            return result
        }


        // 删除旧版本文件和保存配置信息
        oldVersion?.let {
            if (oldVersion.isNotBlank()) {
                val oldVersionDir = File(resourceDir, "$oldVersion")
                LogUtils.d("OmniWebResourceManager, remove the old version resource: $oldVersionDir")
                oldVersionDir.deleteRecursively()
            }
        }
        // record
        protocolVersions[md5WebUrl] = config.protocolVersion
        versions[md5WebUrl] = config.version
        if (config.protocolVersion == "1") {
            val resourceMap = HashMap<String, String>()
            OmniWebResourceManager2.collectFilePaths(File(resourceDir.path, config.version), resourceMap)
            v1Resources[md5WebUrl] = resourceMap
        } else {
            val resourceFiles = config.resourceFilesJson
            if (resourceFiles != null) {
                val resourceFilePath =
                    "${resourceDir.path}${File.separator}${config.version}${File.separator}"
                for (key in resourceFiles.keys()) {
                    resourceFiles.optJSONObject(key)?.let { one ->
                        val filePath = one.optString("file")
                        if (!isInsideDir(File(resourceFilePath), File(resourceFilePath + filePath))) {
                            return@let
                        }
                        // Keys are added or overwritten; URLs absent from the new config keep
                        // their old path, and interceptRequest sends them to the network once that
                        // file is gone.
                        resourcePaths[key] = resourceFilePath + filePath
                        val headers = one.optJSONObject("headers")
                        if (headers != null) {
                            resourceHeaders[key] = headers
                        }
                    }
                }
            }
        }

        result.isSuccess = true
        return result
    }
}
