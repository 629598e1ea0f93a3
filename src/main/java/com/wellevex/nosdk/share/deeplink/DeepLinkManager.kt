/*
 * Handles SDK deep links: it reads link IDs from incoming intents, fetches each link's data from
 * the server, and passes DeepLinkData to one registered listener. If game-key init is not
 * finished, the link is parked in AppDataStore and resumePendingDeepLink replays it later. If no
 * listener is registered yet, the result JSON is parked and delivered by registerDeepLinkListener.
 * First-install data is resolved from the stored firstInstallParam, otherwise from the install
 * referrer and then a user-agent match, with a sentinel that stops later retries. The listener and
 * parked data are guarded by a lock on this object, and a volatile flag keeps only one
 * first-install lookup running.
 */
package com.wellevex.nosdk.share.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebSettings
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.bean.CreateDeeplinkData
import com.wellevex.nosdk.bean.DeepLinkData
import com.wellevex.nosdk.bean.DeepLinkPageParam
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.callback.OnDeepLinkListener
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.net.SuspendNetApi
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DeepLinkManager {

    /**
     * Compared against the intent URI's scheme. initDeepLinkScheme replaces it with a non-blank
     * manifest value, so call that first or manifest-scheme links will not match.
     */
    private var defaultScheme = "omnisdk"
    @Volatile
    private var fetchingFirstInstall = false

    @Volatile
    private var deepLinkListener: OnDeepLinkListener? = null

    fun resumePendingDeepLink() {
        if (!OmniSdkApiManager.isInitSdkGameKeyCompleted) {
            LogUtils.e("GetDeepLinkInfo fail, gameKey is not init completed.")
            return
        }

        // Reads the link parked by handleDeepLinkIntent. The three fields are cleared before the
        // request, so a second call does not send the same link again.
        val deepLinkIdTemp = AppDataStore.getInstance().deepLinkIdTemp
        if (!deepLinkIdTemp.isNullOrBlank()) {
            val tempLinkOpenType = AppDataStore.getInstance().tempLinkOpenType
            val tempLinkType = AppDataStore.getInstance().tempLinkType

            AppDataStore.getInstance().deepLinkIdTemp = ""
            AppDataStore.getInstance().tempLinkOpenType = ""
            AppDataStore.getInstance().tempLinkType = ""
            requestDeepLinkData(deepLinkIdTemp, tempLinkOpenType!!, tempLinkType!!)
        }
    }

    /**
     * Init deep link scheme
     */
    fun initDeepLinkScheme(context: Context) {
        // Get the sdk deep link scheme setting by 'manifest' placeholders.
        val schemeFromManifest = GameConfig.manifestConfig.omniSdkDeepLinkScheme
        if (schemeFromManifest.isNotBlank()) {
            defaultScheme = schemeFromManifest
            LogUtils.d("ManifestDeepLinkScheme is $schemeFromManifest")
        }

        LogUtils.d("Using the deep link scheme is $defaultScheme")
    }

    /**
     * Init deep link listener
     */
    fun registerDeepLinkListener(listener: OnDeepLinkListener?) {
        // Shares a lock with requestDeepLinkData. Installing the listener and draining the cached
        // result happen together, so no result can arrive between them and be lost. Cached data is
        // delivered once and then cleared; a null listener leaves it cached.
        synchronized(this) {
            deepLinkListener = listener

            val parseJson = AppDataStore.getInstance().deepLinkDataTemp
            if (!parseJson.isNullOrBlank() && listener != null) {
                val deepLinkData = DeepLinkData.parse(parseJson)
                listener.onCatchDeepLinkData(deepLinkData)
                AppDataStore.getInstance().deepLinkDataTemp = ""
            }
        }
    }

    /**
     * Handle deep link intent
     */
    fun handleDeepLinkIntent(intent: Intent?) {
        LogUtils.d("HandleDeepLinkIntent")
        val data: Uri? = intent?.data
        LogUtils.d("data = $data")
        // linkID stays null unless the URI matches the custom scheme or a listed https host. In
        // that case nothing is stored or requested.
        val scheme = defaultScheme
        var linkOpenType = ""
        var linkID: String? = null
        var linkType = "0"

        if (null != data) {
            if (data.scheme == scheme) {
                //项目的自定义 scheme
                LogUtils.d("It's omni sdk deeplink scheme.")
                linkOpenType = data.getQueryParameter("linkOpenType") ?: "Scheme"
                linkID = data.getQueryParameter("linkID")
                // Here "1" is chosen only when the query says "1". A missing or other value gives
                // "0".
                linkType = if (data.getQueryParameter("linkType") == "1") "1" else "0"

            } else if (data.scheme == "https") {
                //项目的 appLink 域名
                val host = data.host
                // Only these exact hosts count as SDK app links. Other https links are ignored.
                if (!host.isNullOrBlank() && (host == "s.share-link.example" || host == "s.short-link.example" || host == "appsite.share-link.example" || host == "appsite-pre.share-link.example" || host == "appsite-qa1.share-link.example")) {
                    LogUtils.d("It's omni sdk applink.")
                    linkOpenType = data.getQueryParameter("linkOpenType") ?: "Applink1"
                    // Takes the last path segment as the link ID, e.g. a path ending in /abc gives
                    // "abc". An empty path gives null, so the link is ignored.
                    linkID = data.pathSegments.lastOrNull()
                    // The default is the reverse of the scheme branch: "0" only when the query
                    // says "0", otherwise "1".
                    linkType = if (data.getQueryParameter("linkType") == "0") "0" else "1"
                }
            }

            if (linkID != null) {
                // Stored before the init check, so currentLinkId is set even when the request is
                // deferred.
                AppDataStore.getInstance().currentLinkId = linkID
                LogUtils.d("linkID = $linkID")
                if (OmniSdkApiManager.isInitSdkGameKeyCompleted) {
                    requestDeepLinkData(linkID, linkOpenType, linkType)
                } else {
                    // Parked until resumePendingDeepLink runs after game-key init.
                    AppDataStore.getInstance().deepLinkIdTemp = linkID
                    AppDataStore.getInstance().tempLinkOpenType = linkOpenType
                    AppDataStore.getInstance().tempLinkType = linkType
                }
            }
        }
    }

    /**
     * Send api request to server to get deeplink data.
     */
    fun requestDeepLinkData(linkID: String, linkOpenType: String, linkType: String) {
        // Runs on the IO dispatcher in GlobalScope, outside any lifecycle. A failed response
        // produces no event, cache entry or callback.
        GlobalScope.launch(Dispatchers.IO) {
            val response = SuspendNetApi.calls.fetchLink(linkID)
            if (response.isSuccess) {
                val json = response.data
                val extInfo = json?.optString("extInfo") ?: ""
                val actionID = json?.optString("actionID") ?: ""
                val shareImage = json?.optString("shareImage") ?: ""

                BiReporter.logSdkEventDefault(
                    "deeplink_matching",
                    EventParams.factory.shareLinkParams("4", linkID, actionID, shareImage, linkOpenType, linkType)
                )

                LogUtils.d("Use the linkID to get the deepLink data success.")
                val deepLinkData = DeepLinkData()
                deepLinkData.timeStamp = System.currentTimeMillis()
                deepLinkData.extInfo = extInfo
                deepLinkData.linkID = linkID
                deepLinkData.actionID = actionID
                deepLinkData.shareImage = shareImage

                val firstInstallParam = AppDataStore.getInstance().firstInstallParam
                //判断持久化的数据中 如果并没有首次安装的数据，那么把这个数据缓存下来
                if (firstInstallParam.isNullOrBlank()) {
                    LogUtils.d("Save deep link data to cache as first install deep link data.")
                    deepLinkData.isFirstInstallData = true
                    AppDataStore.getInstance().firstInstallParam = deepLinkData.toJson()
                }

                val listener = synchronized(this@DeepLinkManager) {
                    if (deepLinkListener == null) {
                        LogUtils.d("The deepLinkListener is null, save deepLinkData to cache.")
                        AppDataStore.getInstance().deepLinkDataTemp = deepLinkData.toJson()
                    }
                    deepLinkListener
                }

                // Called outside the lock on an IO thread, so the listener must switch threads
                // itself if it touches UI.
                listener?.onCatchDeepLinkData(deepLinkData)
            }
        }
    }

    /**
     * Create share link for send to others.
     */
    fun createDeepLinkUrl(extInfo: String?, pageParam: DeepLinkPageParam, onSdkCallback: OnSdkCallback<String>?) {
        // Wraps the caller's callback so it receives only the URL string from the
        // CreateDeeplinkData.
        createDeepLink(extInfo, pageParam, DeepLinkUrlCallback(onSdkCallback))
    }

    fun createDeepLink(extInfo: String?, pageParam: DeepLinkPageParam, onSdkCallback: OnSdkCallback<CreateDeeplinkData>?) {
        // deepLinkSwitch 0 is treated as the deep link switch being off, and the call fails with
        // 10024.
        if (SdkConfigHolder.deepLinkSwitch == 0) {
            onSdkCallback?.onFailed(10024, "DeepLinkSwitch is close.")
            LogUtils.e("DeepLinkSwitch is close.")
            return
        }

        val currentUser = AppDataStore.getInstance().currentUser
        //没有登录，不允许这样操作
        if (currentUser == null) {
            // A user must be logged in; otherwise the call fails with 10011 and no request or
            // event is sent.
            onSdkCallback?.onFailed(10011, "Login first.")
            return
        }

        // Only the request attempt is logged here. DeepLinkCreateCallback logs the success or
        // failure event.
        BiReporter.logSdkEventNoParams("deeplink_applynewlink")
        SdkApi.createDeeplink(currentUser, extInfo ?: "", pageParam, DeepLinkCreateCallback(onSdkCallback))
    }

    /**
     * Request the google referrer to get the first install param.
     */
    fun getFirstInstallDeepLinkData(context: Context, callbackWhenFindCache: Boolean) {
        // The stored firstInstallParam decides the path. The sentinel value stops here, stored
        // JSON is used directly, and a blank value starts the network lookup.
        LogUtils.d("getFirstInstallDeepLinkData callbackWhenFindCache is $callbackWhenFindCache")

        if (SdkConfigHolder.deepLinkSwitch == 0) {
            LogUtils.e("DeepLinkSwitch is close.")
            return
        }

        // Skips while a lookup is running. The flag is set before the coroutine starts and cleared
        // inside it.
        if (fetchingFirstInstall) {
            LogUtils.e("Doing get first install deep link data now.Wait for result.")
            return
        }

        val firstInstallServerData = AppDataStore.getInstance().firstInstallParam
        // 标志已经没有找到服务器的数据了 不再匹配
        if ("no-deep-link-data" == firstInstallServerData) {
            LogUtils.e("No exist first install deep link data.")
            return
        }

        // When parsed data is blank, the network lookup below runs.
        val data = DeepLinkData.parse(firstInstallServerData)
        if (!data.isBlank()) {
            val currentLinkID = AppDataStore.getInstance().currentLinkId
            // Filled only when blank, so a link ID already saved from an intent is kept.
            if ( currentLinkID.isNullOrBlank()) {
                //获取深度链接id第一步：拿到serverData,立马将currentLinkID存起来
                LogUtils.d("缓存中的CurrentLinkID为空，将缓存中的firstInstall保存中currentLinkID中")
                AppDataStore.getInstance().currentLinkId = data.linkID
            }

            LogUtils.d("Exist first install deep link data. $data")

            // With callbackWhenFindCache false, the only effect of the cache path is the
            // currentLinkId update above.
            if (!callbackWhenFindCache) {
                LogUtils.d("The callbackWhenFindCache is false, don't need to callback.")
                return
            }

            // Delivered directly without the cache, so if no listener is registered this result is
            // not kept for later.
            deepLinkListener?.onCatchDeepLinkData(data)

        } else {
            LogUtils.d("Cache first install data is null.Get the delayDeepLinkData.")

            // A second check under the lock. Two callers that both pass the unlocked check cannot
            // both start a lookup.
            synchronized(this) {
                if (fetchingFirstInstall) {
                    LogUtils.e("Doing get first install deep link data now.Wait for result.")
                    return
                }
                fetchingFirstInstall = true
            }

            // 异步执行请求
            GlobalScope.launch(Dispatchers.IO) {
                // Null means neither the referrer nor the user-agent match produced data.
                val deepLinkData = getDelayDeepLinkData(context)
                if (deepLinkData != null) {
                    LogUtils.d("Get firstInstallDeepLinkData success, $deepLinkData")
                    val firstInstallParam = AppDataStore.getInstance().firstInstallParam
                    // Checked again because requestDeepLinkData may have stored first-install data
                    // while this lookup ran. Stored data wins, and the listener is not notified in
                    // that case.
                    if (firstInstallParam.isNullOrBlank()) {
                        //获取深度链接id第一步：拿到serverData,立马将currentLinkID存起来
                        AppDataStore.getInstance().currentLinkId = deepLinkData.linkID
                        LogUtils.d("Cache's firstInstallDeepLinkData is null.Save it, and notify to listener.")
                        AppDataStore.getInstance().firstInstallParam = deepLinkData.toJson()
                        deepLinkListener?.onCatchDeepLinkData(deepLinkData)
                    } else {
                        //缓存中已有首次安装数据，不再覆盖
                        LogUtils.d("Cache's firstInstallDeepLinkData is not null, pass this firstInstallDeepLinkData.")
                    }
                }

                // Reached after both outcomes, so a later call can start a new lookup.
                fetchingFirstInstall = false
            }
        }
    }

    /**
     * 1. 从 google 的 referrer 去取得 utm_content 里匹配的 omni sdk 数据
     * 2. 拿到数据后调用 http 的接口去服务器交换 extInfo
     * 3. 如果 google 的 referrer 没有或没有匹配到 omni sdk，那么上传设备信息让服务器匹配数据
     */
    private suspend fun getDelayDeepLinkData(context: Context): DeepLinkData? {
        // The referrer is tried first. If it is missing, has no matching utm_source, or its
        // fetchLink fails, control falls through to the user-agent match.
        LogUtils.d("getDelayDeepLinkData--从谷歌install refer中获取透传的linkID")
        //1. 从 google 的 referrer 去取得 utm_content 里匹配的 omni sdk 数据
        val referrerDetails = fetchInstallReferrer(context)
        if (null != referrerDetails) {
            LogUtils.d(referrerDetails.installReferrer)
            // The prefix lets Uri parse the raw referrer as a query string. For example,
            // "utm_source=omnisdk&utm_content=abc" gives linkID "abc".
            val uri = Uri.parse("sdk://refer?" + referrerDetails.installReferrer)
            val linkID = uri.getQueryParameter("utm_content")
            val utmSource = uri.getQueryParameter("utm_source")
            LogUtils.d("linkID is $linkID utm_source is $utmSource")
            if (utmSource == "omnisdk" && !linkID.isNullOrBlank()) {
                LogUtils.d("Google install refer had the omni sdk deepLinkID. Request api to get the install deep link data.")
                val response = SuspendNetApi.calls.fetchLink(linkID)

                if (response.isSuccess) {
                    val json = response.data

                    val extInfo = json?.optString("extInfo") ?: ""
                    val actionID = json?.optString("actionID") ?: ""
                    val shareImage = json?.optString("shareImage") ?: ""

                    BiReporter.logSdkEventDefault(
                        "deeplink_matching",
                        EventParams.factory.shareLinkParams("2", linkID, actionID, shareImage)
                    )

                    LogUtils.d("从谷歌获取linkID成功，并且已经从服务器换取到extInfo")

                    val deepLinkData = DeepLinkData()
                    deepLinkData.isFirstInstallData = true
                    // The referrer gives seconds, so multiply by 1000 for the milliseconds used
                    // elsewhere; 5 becomes 5000.
                    deepLinkData.timeStamp = referrerDetails.installBeginTimestampSeconds * 1000
                    deepLinkData.extInfo = extInfo
                    deepLinkData.linkID = linkID
                    deepLinkData.actionID = actionID
                    deepLinkData.shareImage = shareImage
                    return deepLinkData
                }
            }
        }

        LogUtils.d("getDelayDeepLinkData--上传设备信息，让服务器匹配extInfo")
        //3. 如果 google 的 referrer 没有或没有匹配到 omni sdk，那么上传设备信息让服务器匹配数据
        var userAgentStr = ""
        try {
            userAgentStr = WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val response = SuspendNetApi.calls.requestByUserAgent(userAgentStr)
        val json = response.data

        val extInfo = json?.optString("extInfo") ?: ""
        val linkID = json?.optString("linkID") ?: ""
        val actionID = json?.optString("actionID") ?: ""
        val shareImage = json?.optString("shareImage") ?: ""

        // A success response with a blank linkID counts as no match.
        if (response.isSuccess && !linkID.isBlank()) {
            BiReporter.logSdkEventDefault(
                "deeplink_matching",
                EventParams.factory.shareLinkParams("3", linkID, actionID, shareImage)
            )

            LogUtils.d("从服务器中匹配的DeepLink extInfo $extInfo")
            val deepLinkData = DeepLinkData()
            deepLinkData.isFirstInstallData = true
            deepLinkData.timeStamp = System.currentTimeMillis()
            deepLinkData.extInfo = extInfo
            deepLinkData.linkID = linkID
            deepLinkData.actionID = actionID
            deepLinkData.shareImage = shareImage

            return deepLinkData
        } else if (response.code != 10006) {
            //3.1 服务器匹配不到，不再匹配
            LogUtils.d("服务器匹配不到，不再匹配")
            // With any response code other than 10006, the sentinel is written and every later
            // getFirstInstallDeepLinkData call stops early. With 10006 the stored value is left
            // untouched, so a later call tries again.
            AppDataStore.getInstance().firstInstallParam = "no-deep-link-data"
        }

        return null
    }

    /**
     * Get install refer.
     */
    private suspend fun fetchInstallReferrer(context: Context): ReferrerDetails? {
        // Suspends until InstallReferrerListener or the catch block below resumes with details or
        // null.
        return suspendCoroutine { continuation ->
            val referrerClient = InstallReferrerClient.newBuilder(context).build()
            try {
                referrerClient.startConnection(InstallReferrerListener(continuation, referrerClient))
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.e("读取谷歌refer异常")
                // Resumes with null when startConnection throws, so the caller falls through to
                // the user-agent match.
                continuation.resume(null)
            }
        }
    }

}
