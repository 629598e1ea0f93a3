/*
 * Decides whether the current user counts as an adult, either from a saved age selection, from a
 * dialog of configured age ranges, or by treating the user as an adult when no ranges are
 * configured. checkAgeGate is the entry point, and checkAgeGateAsync turns it into a suspend call
 * through a listener that resumes a continuation. A choice made in the dialog goes through
 * handleAgeResult. That method may trigger under-age handling, reports an event, saves the item
 * and marks the check done, all before notifying the caller. The saved selection in AppDataStore
 * is shared state that lets later checks skip the dialog.
 */
package com.wellevex.nosdk.utils

import android.app.Activity
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.bean.AgeGateItem
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.view.dialog.AgeGateDialog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AgeGate {

    interface AgeResultListener {
        fun onResult(isAdult: Boolean)
    }

    companion object {
        private fun handleAgeResult(
            listener: AgeResultListener,
            ageGateItem: AgeGateItem
        ) {
            // Under-age handling runs only for a non-adult item when childProtection equals 1, but
            // reporting, saving and the callback run for every selection.
            if (!ageGateItem.isAdult) {
                LogUtils.e("User select under age")
                val childProtection = SdkConfigHolder.childProtection
                // SDK配置childProtection参数为1的时候，为启动打开该功能，其他值为关闭
                if (childProtection == 1) {
                    LogUtils.e("childProtection=1, handle under age, do not sell")
                    OmniSdkApiManager.handleUnderAge()
                }
            }
            // 上报年龄段选择事件
            BiReporter.logSdkEventDefault(
                "age_gate_end",
                EventParams.ageParams(ageGateItem)
            )
            // after the age gate selection, save the selected item locally
            AppDataStore.getInstance().ageGateSelectedInfo = ageGateItem
            // local mark as showed, do not show again
            AppDataStore.getInstance().markUserAgeInfoChecked()
            listener.onResult(ageGateItem.isAdult)
        }

        fun checkAgeGate(activity: Activity, onCheckResultListener: AgeResultListener) {
            val ageGateSelectedInfo = AppDataStore.getInstance().ageGateSelectedInfo
            // A cached selection returns at once, with no dialog and no start event.
            if (ageGateSelectedInfo != null) {
                LogUtils.d("年龄信息本地缓存不为空：${ageGateSelectedInfo.toJson()}")
                onCheckResultListener.onResult(ageGateSelectedInfo.isAdult)
                return
            }
            val youngPeopleAgeArray = SdkConfigHolder.ageInfo
            // needDialog is true only when ageInfo is non-null and non-empty.
            var needDialog =
                youngPeopleAgeArray != null && youngPeopleAgeArray.isNotEmpty()
            if (needDialog) {
                LogUtils.d("初始化返回的年龄段配置不为空，需要弹框供用户选择")
                val ageGateDialog = AgeGateDialog(activity, youngPeopleAgeArray!!)
                // 若弹窗则不允许点击外部的地方关闭，必须选择年龄段
                ageGateDialog.setCancelable(false)
                ageGateDialog.setOnAgeSelectedListener(AgeSelectLogger())
                // Only this item listener completes the check, while the age-selected listener
                // above only reports an event.
                ageGateDialog.setOnItemSelectedListener { ageGateItem ->
                    handleAgeResult(
                        onCheckResultListener,
                        ageGateItem
                    )
                }
                ageGateDialog.show()
                BiReporter.logSdkEventNoParams("age_gate_start")
            } else {
                // This path marks the check done but saves no item, so a later call reads ageInfo
                // again and may still show the dialog.
                LogUtils.d("初始化返回的年龄段配置为空，不需要显示，用户状态为UNKNOWN,当成年处理")
                // 存储当前默认结果，已经做过年龄判断
                AppDataStore.getInstance().markUserAgeInfoChecked()
                onCheckResultListener.onResult(true)
            }
        }

        /**
         * The coroutine stays suspended until the listener fires, which on the dialog path means
         * until the user picks an item, because the dialog cannot be cancelled.
         */
        suspend fun checkAgeGateAsync(activity: Activity): Boolean = suspendCoroutine {
            checkAgeGate(activity, AgeResultContinuation(it))
        }

        private class AgeResultContinuation(
            val continuation: Continuation<Boolean>
        ) : AgeResultListener {
            override fun onResult(isAdult: Boolean) {
                continuation.resume(isAdult)
            }
        }

        private class AgeSelectLogger : AgeGateDialog.OnAgeSelectListener {

            /**
             * ageItem may be null and is passed to EventParams.ageParams as it is.
             */
            override fun onAgeSelected(index: Int, ageItem: AgeGateItem?) {
                // 上报年龄段选择事件
                BiReporter.logSdkEventDefault(
                    "age_gate_select",
                    EventParams.ageParams(ageItem),
                )
            }
        }
    }
}
