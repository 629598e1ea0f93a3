/*
 * Works out whether the user counts as an adult from a cached AgeGateItem, an age signal from the
 * store that matches GameConfig.payChannel, and a tier-picking dialog built from server config.
 * checkUserAge is the entry point. It returns a final cached answer at once. Otherwise it runs
 * checkStoreAgeSignal, whose success path may overwrite the cache, and then onStoreAgeChecked
 * reads the cache again, falling back to the dialog or to treating the user as adult. All state
 * lives in SdkDataStore and SpUtils, so the store query must finish before the cache is re-read.
 * Every path ends in one listener call.
 */
package com.wellevex.nosdk.utils

import android.app.Activity
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.agesignal.AgeSignalProvider
import com.wellevex.nosdk.agesignal.AgeSignalProvider.AgeSignal
import com.wellevex.nosdk.agesignal.impl.AmazonIapAgeSignal
import com.wellevex.nosdk.agesignal.impl.GoogleBillingAgeSignal
import com.wellevex.nosdk.agesignal.impl.SamsungIapAgeSignal
import com.wellevex.nosdk.bean.AgeGateItem
import com.wellevex.nosdk.bi.BiTracker
import com.wellevex.nosdk.bi.OmniEventParams
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfig
import com.wellevex.nosdk.constants.AgeGateTypes
import com.wellevex.nosdk.data.SdkDataStore
import com.wellevex.nosdk.view.dialog.AgeGateDialog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 统一管理年龄验证相关的逻辑：
 * 1. 本地缓存是否已成人
 * 2. 调用 AgeSignalProvider 获取商店年龄信息
 * 3. 根据服务器 ageInfo 与商店返回情况展示年龄段选择弹窗
 * 4. 最终将结果持久化到 SdkDataStore，并通过监听器返回给调用方
 */
class AgeGateChecker {

    /**
     * 年龄检查结果监听器（函数式接口）。
     *
     * @see AgeGateChecker.checkUserAge
     */
    fun interface OnAgeCheckResultListener {
        fun onResult(isAdult: Boolean)
    }

    companion object {

        /**
         * 在协程/异步流程中顺序调用，直到确定用户是否成年。
         *
         * 该方法基于 suspendCoroutine 将回调风格封装为挂起函数。
         */
        suspend fun checkUserAgeSuspend(activity: Activity): Boolean = suspendCoroutine { cont ->
            checkUserAge(activity, object : OnAgeCheckResultListener {
                override fun onResult(isAdult: Boolean) {
                    // resume may run only once per suspension. Each path of checkUserAge ends in a
                    // single listener call, and the dialog cannot be cancelled, so the coroutine
                    // stays suspended until the user confirms.
                    cont.resume(isAdult)
                }
            })
        }

        /**
         * 向第三方商店询问年龄信息。
         *
         * @param activity 当前页面
         * @param checkCallback 回调返回的 int，含义为：
         *  - 1：没有年龄段配置、payChannel 不支持商店接口，或商店接口调用失败
         *  - 2：商店接口调用成功
         */
        fun checkStoreAgeSignal(activity: Activity, checkCallback: (type: Int) -> Unit) {
            // The store is asked only when a server tier list exists, because a store signal is
            // resolved against that list. With no list the callback gets 1 at once and nothing is
            // tracked or saved.
            if (SdkConfig.ageGateItems().isNullOrEmpty()) {
                // ageInfo是空的，不需要调用checkStoreAgeSignal了
                checkCallback.invoke(1)
            } else {
                LogUtils.d("checkStoreAgeSignal")
                // Only these three billing channels have an age provider; any other payChannel
                // gives null and ends with 1 below.
                val storeApi: AgeSignalProvider? = when (GameConfig.payChannel) {
                    ChannelType.PAY_GOOGLE_BILLING -> GoogleBillingAgeSignal()
                    ChannelType.PAY_SAMSUNG_IAP -> SamsungIapAgeSignal()
                    ChannelType.PAY_AMAZON_IAP -> AmazonIapAgeSignal()
                    else -> null
                }
                if (storeApi == null) {
                    checkCallback.invoke(1)
                    return
                }
                // 商店接口
                // get_storeage【是否已获取当前档位】：argA: 是否已获取当前档位
                val hadOldAgeType = SdkDataStore.instance().ageGateItem() != null
                BiTracker.track("get_storeage", OmniEventParams.factory.storeAgeParams(hadOldAgeType))

                storeApi.check(activity, object : OnSdkCallback<AgeSignal?> {
                    override fun onFailed(code: Int, msg: String?) {
                        LogUtils.d("checkStoreAgeSignal, channel=" + GameConfig.payChannel + ", fail => " + msg)
                        BiTracker.track("get_storeage_fail",
                            OmniEventParams.factory.failureParams(code, msg))
                        checkCallback.invoke(1)
                    }

                    override fun onSuccess(signal: AgeSignal?) {
                        LogUtils.d("checkStoreAgeSignal, channel=" + GameConfig.payChannel + ", success => " + signal)
                        BiTracker.track("get_storeage_suc",
                            OmniEventParams.factory.ageSignalParams(signal))
                        // A null signal or code -1 still counts as a successful call (2) but
                        // leaves the cache untouched. onStoreAgeChecked then uses whatever was
                        // cached before, or the dialog.
                        if (signal == null || signal.code() == -1) {
                            checkCallback.invoke(2)
                            return
                        }
                        val ageInfo = SdkConfig.ageGateItems()
                        if (ageInfo.isNullOrEmpty()) {
                            checkCallback.invoke(2)
                            return
                        }
                        val storeAgeSignal = resolveAgeGateItem(signal, ageInfo)
                        // The store-derived flag makes later checkUserAge calls query the store
                        // again, unless the saved type is 2.
                        storeAgeSignal.setStoreAgeSignal(true)

                        // 检测用户档位是否变化
                        val oldAgeItem = SdkDataStore.instance().ageGateItem()
                        val oldAgeType = if (oldAgeItem != null) oldAgeItem.getType() else -1
                        val newAgeType = storeAgeSignal.getType()
                        LogUtils.d("oldAgeType=" + AgeGateTypes.getAgeTypeText(oldAgeType)
                                + ", newAgeType=" + AgeGateTypes.getAgeTypeText(newAgeType))
                        // With no cached tier (-1) the new one is always saved. With a cached
                        // tier, two cases keep the old one and return 2 without saving: old 1 with
                        // new 1, and old 3 with new 1 or 3. Every other pair falls through and
                        // replaces the cache, for example old 3 with new 2, or old 2 with new 1.
                        if (oldAgeType != -1) {
                            // 如果用户原本是未成年人，现在仍然是未成年人，不用处理
                            if (oldAgeType == 1 && newAgeType == 1) {
                                LogUtils.d("StoreAge is still underAge, don't handle age")
                                checkCallback.invoke(2)
                                return
                            }
                            // 如果用户本地之前判断是准成年，现在是未成年或准成年，不用处理
                            if (oldAgeType == 3
                                && (newAgeType == 1 || newAgeType == 3)) {
                                LogUtils.d("StoreAge is " + AgeGateTypes.getAgeTypeText(newAgeType) + ", oldAge is prepareAdult, don't handle age")
                                checkCallback.invoke(2)
                                return
                            }
                        }
                        LogUtils.d("StoreAge change, old => " + oldAgeItem
                                    + ", new => " + storeAgeSignal + ", clean KEY_HAD_UPLOAD_AGE_INFO_ACCOUNT_SET flag.")
                        // 1. 年龄变化，账号绑定上传状态要清
                        SpUtils.remove(activity, "had_upload_age_info_account_set")
                        // 2. 保存新的年龄信息
                        SdkDataStore.instance().saveAgeGateItem(storeAgeSignal)
                        // 3. 年龄变化，childProtection=1，未成年要触发handleUnderAge
                        if (!storeAgeSignal.isAdult && SdkConfig.childProtection() == 1) {
                            LogUtils.e("AgeSignal is under age and childProtection is OPEN, handle underage")
                            // This runs before the callback, so under-age handling has already
                            // started when the caller learns the result.
                            OmniSdkApiManager.handleUnderAge()
                        }
                        // Reported as 2 whether or not under-age handling ran; onStoreAgeChecked
                        // will now find the saved item.
                        checkCallback.invoke(2)
                    }
                })
            }
        }

        /**
         * Code 2 picks the first server tier of type 2, or a built-in 18+ item of type 2 when none
         * exists. Any other code is matched on ageLower. Every tier that is not type 2 and whose
         * range starts at or below ageLower matches, and the last match in list order wins.
         * Example: tiers "0-12" and "13-17" with ageLower "15" match both and return "13-17".
         */
        private fun resolveAgeGateItem(ageSignal: AgeSignal, ageInfo: List<AgeGateItem>): AgeGateItem {
            if (ageSignal.code() == 2) {
                for (info in ageInfo) {
                    if (info.getType() == 2) {
                        return info
                    }
                }
                val defaultAgeInfo = AgeGateItem()
                defaultAgeInfo.setType(2)
                defaultAgeInfo.setAge("18+")
                defaultAgeInfo.setAgeRating("MA")
                return defaultAgeInfo
            }
            var intValue = 0
            try {
                // A missing or non-numeric ageLower leaves 0, which still matches any tier whose
                // range starts at 0.
                intValue = ageSignal.ageLower()?.toInt() ?: 0
            } catch (e: Exception) {
                e.printStackTrace()
            }
            LogUtils.d("AgeSignal ageLower is " + ageSignal.ageLower() + ", trans intValue = " + intValue)
            var matchedAgeInfo: AgeGateItem? = null
            for (info in ageInfo) {
                if (info.getType() == 2) {
                    continue
                }
                // Caught for each item, so a tier with no separator, a null age or a non-numeric
                // bound is skipped and the search continues.
                try {
                    val split = getStrings(info)
                    if (split != null && !split.isEmpty() && intValue >= split[0].toInt()) {
                        LogUtils.d("Match ageGateItem => $info")
                        matchedAgeInfo = info
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            LogUtils.d("Find the ageInfo => $matchedAgeInfo")
            if (matchedAgeInfo != null) {
                return matchedAgeInfo
            }
            // Used when no tier's lower bound is reached, for example ageLower 5 against tiers
            // starting at 13 and 18. It builds a type-1 item labelled with the signal's own
            // bounds.
            val defaultAgeSignalAgeInfo = AgeGateItem()
            defaultAgeSignalAgeInfo.setType(1)
            defaultAgeSignalAgeInfo.setAge(ageSignal.ageLower().toString() + "-" + ageSignal.ageUpper())
            defaultAgeSignalAgeInfo.setAgeRating("G")
            return defaultAgeSignalAgeInfo
        }

        /**
         * Splits on "-" and then on "~", so when both occur the "~" split wins. Text with neither
         * gives null. A null age throws, and resolveAgeGateItem's per-item catch absorbs it. Only
         * element 0 is used, as the lower bound.
         */
        private fun getStrings(info: AgeGateItem): List<String>? {
            var split: List<String>? = null
            if (info.getAge()!!.contains("-")) {
                split = info.getAge()!!.split("-")
            }
            if (info.getAge()!!.contains("~")) {
                split = info.getAge()!!.split("~")
            }
            return split
        }

        /**
         * 走本地缓存 + 商店逻辑最终确定用户是否成年，并在不足时展示年龄段选择弹窗。
         *
         * @param activity 当前页面
         * @param onCheckResultListener 结果回调
         */
        fun checkUserAge(activity: Activity, onCheckResultListener: OnAgeCheckResultListener) {
            // A cached answer is final when it is not flagged as store-derived, or when its type
            // is 2. A store-derived tier of any other type is checked again each time, so a later
            // store signal can replace it.
            val internalGateItem = SdkDataStore.instance().ageGateItem()
            if (internalGateItem != null) {
                LogUtils.d("年龄信息本地缓存不为空：" + internalGateItem.toJson())
                if (!internalGateItem.isStoreAgeSignal || internalGateItem.getType() == 2) {
                    onCheckResultListener.onResult(internalGateItem.isAdult)
                    return
                }
                LogUtils.d("User is not adult and isStoreAgeSignal=true, need checkStoreAgeSignal")
            }
            checkStoreAgeSignal(activity) { type: Int ->
                onStoreAgeChecked(onCheckResultListener, activity, type)
            }
        }

        /**
         * 当商店年龄校验完成后继续执行的逻辑，包括年龄段选择弹窗。
         */
        private fun onStoreAgeChecked(
            onCheckResultListener: OnAgeCheckResultListener,
            activity: Activity,
            type: Int
        ) {
            // Read again because the store success path may have just saved a tier. A cache left
            // from before the query also returns here, without showing the dialog.
            val internalGateItem = SdkDataStore.instance().ageGateItem()
            if (internalGateItem != null) {
                LogUtils.d("年龄信息本地缓存不为空：" + internalGateItem.toJson())
                onCheckResultListener.onResult(internalGateItem.isAdult)
                return
            }
            // This is initialAgeGateItems, not the ageGateItems list that decides whether the
            // store is queried.
            val ageInfoList = SdkConfig.initialAgeGateItems()
            if (!ageInfoList.isNullOrEmpty()) {
                LogUtils.d("初始化返回的年龄段配置不为空，需要弹框供用户选择")
                // Posted to the UI thread because this may run from the store callback. The
                // listener fires later, from onAgeGateConfirmed.
                ThreadHelper.postUIThread(Runnable { showAgeGateDialog(activity, ageInfoList, onCheckResultListener) })
            } else {
                LogUtils.d("初始化返回的年龄段配置为空，不需要显示，用户状态为UNKNOWN,当成年处理")
                // The check is marked done only after a successful store call. A result of 1 (no
                // config, unsupported channel or failure) therefore leads to another check later,
                // while both cases report adult now.
                if (type == 2) {
                    LogUtils.d("checkStoreAgeSignal success, server ageInfo is null, setHadCheckUserAgeInfo")
                    SdkDataStore.instance().setHadCheckUserAgeInfo()
                } else {
                    LogUtils.d("checkStoreAgeSignal fail, server ageInfo is null, check age next init")
                }
                onCheckResultListener.onResult(true)
            }
        }

        /**
         * 弹出年龄段选择 Dialog，并在确认后回调结果。
         */
        private fun showAgeGateDialog(
            activity: Activity,
            ageInfoList: List<AgeGateItem>,
            onCheckResultListener: OnAgeCheckResultListener
        ) {
            val ageDialog = AgeGateDialog(activity, ageInfoList)
            // The dialog cannot be cancelled, so confirming is the only way out, and confirming is
            // the single path that calls the listener.
            ageDialog.setCancelable(false)
            ageDialog.setOnItemSelectedListener(object : AgeGateDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, ageGateItem: AgeGateItem) {
                    // age_gate_select：选择时触发
                    BiTracker.track("age_gate_select", OmniEventParams.factory.ageGateItemParams(ageGateItem))
                }
            })
            ageDialog.setOnConfirmListener {
                onAgeGateConfirmed(onCheckResultListener, it)
            }
            ageDialog.show()
            // age_gate_start：弹窗展示后触发
            BiTracker.track("age_gate_start")
        }

        /**
         * Dialog 确认后的业务处理：持久化年龄信息、处理 childProtection。
         */
        private fun onAgeGateConfirmed(onCheckResultListener: OnAgeCheckResultListener, ageGateItem: AgeGateItem) {
            // Under-age handling runs before saving and before the listener, and only when
            // childProtection is 1.
            if (!ageGateItem.isAdult) {
                LogUtils.e("User select under age")
                if (SdkConfig.childProtection() == 1) {
                    LogUtils.e("childProtection=1, handle under age, do not sell")
                    OmniSdkApiManager.handleUnderAge()
                }
            }
            // age_gate_end：点击确认后触发
            BiTracker.track("age_gate_end", OmniEventParams.factory.ageGateItemParams(ageGateItem))
            SdkDataStore.instance().saveAgeGateItem(ageGateItem)
            // With the item saved and this flag set, later checkUserAge calls return from the
            // cache unless the item is store-derived and not type 2.
            SdkDataStore.instance().setHadCheckUserAgeInfo()
            onCheckResultListener.onResult(ageGateItem.isAdult)
        }
    }
}
