/*
 * Keeps a rotating pool of house ads built from three sources: the remote config that init
 * fetches, the copy of that config cached in SpUtils, and a bundled string resource. init checks
 * the switch and the version, merges the cached list, and then downloads each item's images on a
 * worker thread, keeping only the materials whose images arrived. showDefaultAd builds the
 * resource map once, sorts the pool by level and picks an entry with a persisted show counter
 * taken modulo the pool size. It then opens a DefaultImageAd dialog on the UI thread, and
 * isShowing blocks overlapping shows until that dialog is dismissed or the show fails.
 */
package com.wellevex.ad.custom

import android.app.Activity
import android.content.Context
import com.bumptech.glide.Glide
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnFullScreenContentCallback
import com.wellevex.ad.listener.OnRewardedAdShowListener
import com.wellevex.ad.net.ApiRequestManager
import com.wellevex.ad.net.RequestCallback
import com.wellevex.ad.utils.LogUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Handle default ads.
 *
 */
object DefaultAdManager {
    private const val TAG = "DefaultAd"

    private const val OMNI_DEFAULT_ADS_REMOTE_CONFIG_DATA_CACHE_KEY = "omni_default_ads_remote_config_data"

    private const val OMNI_DEFAULT_ADS_REMOTE_CONFIG_LAST_VERSION_CACHE_KEY = "omni_default_ads_remote_config_last_version"

    private const val OMNI_DEFAULT_ADS_SHOW_TIMES_CACHE_KEY = "omni_default_ads_show_times"

    const val AD_CHANNEL = "obrezo"

    const val MEDIATION = "obrezo"

    const val REWARD_TYPE = "obrezo"

    /**
     * The worker thread in handleDefaultAdRemoteConfig writes this pool while showDefaultAd reads
     * it. Copy-on-write lets the sort in showDefaultAd work on a stable snapshot. Duplicates are
     * found with contains, so DefaultAdItem equality decides what counts as the same ad.
     */
    private val adList = CopyOnWriteArrayList<DefaultAdItem>()

    /**
     * Stays null until initLocalDefaultAds finishes, and a non-null value means that setup has
     * already run. It maps each valid resource item's unitId to that item, which gives the
     * fallback image source.
     */
    private var localDefaultAdMap: HashMap<String, DefaultAdItem>? = null

    private var interstitialAdListener: OnFullScreenContentCallback? = null

    private var rewardedAdShowListener: OnRewardedAdShowListener? = null

    private var onAdPaidEventListener: OnAdPaidEventListener? = null

    /**
     * The value -1 means the persisted counter has not been read yet, so the first show loads it
     * from SpUtils.
     */
    private var showTimes: Int = -1

    /**
     * Makes sure the cached config is merged only once per process, whether init or showDefaultAd
     * reaches it first.
     */
    private var needLoadLastUpdateAdConfig = true

    /**
     * Guards against two ads showing at once. showDefaultAd sets it, and the dialog's dismiss
     * listener, the finishing-activity check and the exception handler clear it.
     */
    private var isShowing = false

    @JvmStatic
    fun setInterstitialAdShowListener(listener: OnFullScreenContentCallback?) {
        interstitialAdListener = listener
    }

    @JvmStatic
    fun setRewardAdShowListener(listener: OnRewardedAdShowListener?) {
        rewardedAdShowListener = listener
    }

    @JvmStatic
    fun setOnAdPaidEventListener(listener: OnAdPaidEventListener?) {
        onAdPaidEventListener = listener
    }

    @JvmStatic
    fun init(context: Context) {
        LogUtils.d("$TAG call DefaultAdManager init")
        ApiRequestManager.getDefaultAdConfig(context, object : RequestCallback {
            override fun onSuccess(data: JSONObject?) {
                LogUtils.d("$TAG getDefaultAdConfig success: ${data}")
                if (data == null) {
                    return
                }
                // A missing switch counts as 0, so the feature stays off unless the server enables
                // it.
                if (data.optInt("defaultAdsSwitch", 0) == 0) {
                    LogUtils.d("$TAG defaultAdsSwitch is close")
                    return
                }

                // check last full update ads config
                val lastVersion = SpUtils.getString(context, OMNI_DEFAULT_ADS_REMOTE_CONFIG_LAST_VERSION_CACHE_KEY)
                // The version is stored only after a run in which every image downloaded, so a
                // match means the cache already holds this config. A blank stored version always
                // goes on to a full update.
                if (lastVersion.isNotBlank() && data.optString("version") == lastVersion) {
                    LogUtils.d("$TAG last full update version is = $lastVersion, ignore.")
                    return
                }

                // Cached items enter the pool first, so fresh items from this response can replace
                // equal entries through addDefaultAdItem2AdDeque.
                loadLastUpdateAdsConfig(context)

                // Unlike the opt calls above, getString throws a JSONException when version is
                // absent.
                handleDefaultAdRemoteConfig(
                    context,
                    data.optJSONObject("data"),
                    data.getString("version")
                )
            }

            override fun onFailure(code: Int, msg: String) {
                LogUtils.d("$TAG getDefaultAdConfig failed: $msg")
            }
        })
    }

    private fun handleDefaultAdRemoteConfig(context: Context, config: JSONObject?, version: String) {
        if (config == null) return
        // Each download blocks on a Glide future, so the whole pass runs off the main thread.
        ThreadHelper.postWorkThread(Runnable {
            val list = DefaultAdItem.parseObjects(config, false)
            if (list.isNullOrEmpty()) {
                LogUtils.d("$TAG handleDefaultAdRemoteConfig list is null")
                return@Runnable
            }
            LogUtils.d("$TAG handleDefaultAdRemoteConfig")
            val time = System.currentTimeMillis()
            var fullUpdateSuccess = true
            val successList = ArrayList<DefaultAdItem>()
            val currentJumpUrl = context.packageName
            for (item in list) {
                // An item whose jumpUrl equals this app's package name would advertise the app to
                // itself, so it is skipped.
                if (item.jumpUrl == currentJumpUrl) {
                    LogUtils.d("$TAG the item is current game, ignore $item")
                    continue
                }

                // download image
                if (item.materials.isEmpty()) continue
                // An item with one material is kept only if its single image downloads.
                if (item.materials.size == 1) {
                    val successPath = downloadImage(context, item.materials[0].materialPath)
                    if (successPath) {
                        addDefaultAdItem2AdDeque(item)
                        successList.add(item)
                    } else {
                        fullUpdateSuccess = false
                    }
                    continue
                }

                // For several materials, the downloaded subset is kept. If all of them arrived the
                // original item is reused; otherwise a copy with the same level, unitId and
                // jumpUrl is made. For example, with 3 materials and 2 downloads, the new item
                // carries 2 materials and fullUpdateSuccess becomes false.
                val materials = ArrayList<MaterialItem>(item.materials.size)
                for (material in item.materials) {
                    val successPath = downloadImage(context, material.materialPath)
                    if (successPath) {
                        materials.add(material)
                    } else {
                        fullUpdateSuccess = false
                    }
                }
                if (materials.isNotEmpty()) {
                    if (materials.size == item.materials.size) {
                        addDefaultAdItem2AdDeque(item)
                        successList.add(item)
                    } else {
                        val newItem = DefaultAdItem(materials)
                        newItem.level = item.level
                        newItem.unitId = item.unitId
                        newItem.jumpUrl = item.jumpUrl
                        addDefaultAdItem2AdDeque(newItem)
                        successList.add(newItem)
                    }
                }
            }
            // If any image failed, the version is not saved, so the next init retries the whole
            // config.
            if (fullUpdateSuccess) {
                LogUtils.d("$TAG is fullUpdateSuccess, save the last version: $version")
                SpUtils.putString(context, OMNI_DEFAULT_ADS_REMOTE_CONFIG_LAST_VERSION_CACHE_KEY, version)
            }
            // The cached data is overwritten with only the items that were added, even after a
            // partial run. Own-package items and items without materials are left out, and
            // loadLastUpdateAdsConfig reads this list on a later launch.
            val json = DefaultAdItem.toJson(successList)
            LogUtils.d("$TAG downloadSuccessConfig: $json")
            SpUtils.putString(context, OMNI_DEFAULT_ADS_REMOTE_CONFIG_DATA_CACHE_KEY, json)
            LogUtils.d("$TAG Download image use ${System.currentTimeMillis() - time}, fullUpdateSuccess = $fullUpdateSuccess")
        })
    }

    private fun downloadImage(context: Context, url: String): Boolean {
        return try {
            // downloadOnly fetches the file into Glide's cache, and get() blocks until it
            // finishes. Any exception, such as a network error or an interrupt, counts as a failed
            // download.
            Glide.with(context).downloadOnly().load(url).submit().get()
            LogUtils.d("$TAG download success： $url")
            true
        } catch (e: Exception) {
            LogUtils.d("$TAG download fail: $url")
            false
        }
    }

    @Synchronized
    private fun addDefaultAdItem2AdDeque(item: DefaultAdItem) {
        // Invalid items never enter the pool.
        if (!item.isValid) {
            LogUtils.d("$TAG addDefaultAdItem2AdDeque fail, the defaultAd is not valid: $item")
            return
        }
        // An equal entry from the cache or the resource config is removed first, so the fresh copy
        // replaces it and moves to the end of the list.
        if (adList.contains(item)) {
            LogUtils.d("$TAG adsQueue remove local ads => ${adList.remove(item)}")
        }
        LogUtils.d("$TAG adsQueue add ads => $item")
        adList.add(item)
    }


    @Synchronized
    private fun loadLastUpdateAdsConfig(context: Context) {
        LogUtils.d("$TAG loadLastUpdateAdsConfig, needLoadLastUpdateAdConfig: $needLoadLastUpdateAdConfig")
        // The flag is cleared before the read, so an empty or unparsable cache is not read again.
        if (!needLoadLastUpdateAdConfig) return
        needLoadLastUpdateAdConfig = false

        LogUtils.d("$TAG check last update ads config")
        val data = SpUtils.getString(context, OMNI_DEFAULT_ADS_REMOTE_CONFIG_DATA_CACHE_KEY)
        if (data.isBlank()) return

        LogUtils.d("$TAG load last update ads config: $data")
        val currentJumpUrl = context.packageName
        val list = DefaultAdItem.parseObjects(data, false)
        if (list != null) {
            for (item in list) {
                LogUtils.d("$TAG handle last update ads item => $item")
                if (!item.isValid) {
                    LogUtils.d("$TAG the item is not valid: $item")
                    continue
                }
                if (item.jumpUrl == currentJumpUrl) {
                    LogUtils.d("$TAG the item is current game, ignore $item")
                    continue
                }
                if (!adList.contains(item)) {
                    LogUtils.d("$TAG add ads item: $item")
                    adList.add(item)
                } else {
                    LogUtils.d("$TAG add last ads fail with had contain, item: $item")
                }
            }
        }
    }

    @Synchronized
    private fun initLocalDefaultAds(context: Context) {
        if (localDefaultAdMap != null) return
        val currentJumpUrl = context.packageName
        LogUtils.d("$TAG initLocalDefaultAds")

        // Cached remote items go in before the resource items, so when the two are equal the
        // resource copy is not added to adList.
        loadLastUpdateAdsConfig(context)

        LogUtils.d("$TAG loadLocalDefaultAds")
        val map = HashMap<String, DefaultAdItem>()
        val config = readResConfig(context)
        LogUtils.d("$TAG local res config => \n $config")
        val localAds = DefaultAdItem.parseObjects(config, true)
        if (localAds != null) {
            for (item in localAds) {
                LogUtils.d("$TAG handle res item => $item")
                if (!item.isValid) {
                    LogUtils.d("$TAG the item is not valid: $item")
                    continue
                }
                if (item.jumpUrl == currentJumpUrl) {
                    LogUtils.d("$TAG the item is current game, ignore $item")
                    continue
                }
                // Every valid resource item is mapped by unitId, even when an equal item is
                // already in the pool. A later item with the same unitId overwrites an earlier
                // one.
                map[item.unitId] = item

                if (!adList.contains(item)) {
                    LogUtils.d("$TAG add ads item: $item")
                    adList.add(item)
                } else {
                    LogUtils.d("$TAG add local default ads fail with had contain, item: $item")
                }
            }
        }
        LogUtils.d("$TAG initLocalDefaultAds finish")
        localDefaultAdMap = map
    }

    /**
     * The resource is looked up by name at runtime, so the host app can supply it. A missing
     * resource or any lookup error gives an empty string.
     */
    private fun readResConfig(context: Context): String {
        return try {
            val resId =
                context.resources.getIdentifier("omni_default_ads_config", "string", context.packageName)
            if (resId != 0) {
                context.getString(resId)
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun showDefaultAd(activity: Activity, adType: Int) {
        if (isShowing) {
            LogUtils.d("$TAG showDefaultAd fail when defaultAd is showing.")
            return
        }

        if (showTimes == -1) {
            showTimes = SpUtils.getInt(activity, OMNI_DEFAULT_ADS_SHOW_TIMES_CACHE_KEY)
        }
        LogUtils.d("$TAG showDefaultAd show time = $showTimes")

        initLocalDefaultAds(activity)
        // Items are sorted by level in ascending order. The sort is stable, so items with equal
        // levels keep their insertion order.
        val resultList = adList.sortedWith() { o, o1 -> compareValues(o.level, o1.level) }

        if (resultList.isEmpty()) {
            LogUtils.e("$TAG showDefaultAd error with no ads.")
            return
        }

        // With showTimes 7 and 3 ads, index is 1 and the stored counter becomes 8. The counter is
        // saved before the dialog opens, so a failed show still moves the rotation forward.
        val index = showTimes % resultList.size
        SpUtils.putInt(activity, OMNI_DEFAULT_ADS_SHOW_TIMES_CACHE_KEY, ++showTimes)

        val defaultItem = resultList[index]
        val defaultItemMaterial = defaultItem.randomMaterialItem
        // The fallback image comes from the resource item with the same unitId. When there is
        // none, adDefaultSource stays empty.
        val localDefaultItem = localDefaultAdMap?.get(defaultItem.unitId)
        val defaultAdParam = DefaultAdParam()
        defaultAdParam.adUnitId = defaultItem.unitId
        defaultAdParam.adType = adType
        // The chosen material decides whether adSource is a resource name or a URL.
        defaultAdParam.adSourceType =
            if (defaultItemMaterial.isLocalRes) DefaultAdParam.AD_SOURCE_TYPE_RES else DefaultAdParam.AD_SOURCE_TYPE_URL
        defaultAdParam.adDefaultSource = localDefaultItem?.randomMaterialItem?.materialPath ?: ""
        defaultAdParam.adSource = defaultItemMaterial.materialPath
        defaultAdParam.closeDelay = defaultItemMaterial.closeDelay
        defaultAdParam.materialId = defaultItemMaterial.materialId
        defaultAdParam.jumpUrl = defaultItem.jumpUrl

        LogUtils.d(
            "$TAG showDefaultAd: $defaultItem, " +
                    "\ndefaultItem => $localDefaultItem" +
                    ", \nmaterialItem => $defaultItemMaterial"
        )
        // Set before posting, so a second call made before the dialog opens is also rejected. The
        // dismiss listener clears it, as does a skipped or failed show.
        isShowing = true
        ThreadHelper.postUIThread(Runnable {
            // A finishing activity cannot host the dialog, so the flag is cleared and nothing is
            // shown.
            if (activity.isFinishing) {
                DefaultAdManager.isShowing = false
                return@Runnable
            }
            try {
            val dialog = DefaultImageAd(activity, defaultAdParam).apply {
                // 1 = interstitial, 2 = rewarded
                setAdShowListener(
                    if (adType == 1) interstitialAdListener else rewardedAdShowListener)
                // Any adType other than 1 gets the rewarded show listener. Only type 2 also
                // receives the earned-reward callback.
                setOnAdPaidEventListener(DefaultAdManager.onAdPaidEventListener)
                if (adType == 2) {
                    setOnUserEarnedRewardListener(rewardedAdShowListener)
                }
                setOnDismissListener {
                    LogUtils.d("$TAG DefaultAd is close")
                    DefaultAdManager.isShowing = false
                }
            }
            dialog.show()
            } catch (e: Exception) {
                LogUtils.e("$TAG showDefaultAd error: ${e.message}")
                DefaultAdManager.isShowing = false
            }
        })
    }
}
