/*
 * Plays a haptic effect chosen by an integer type from 1 to 7. performHapticByType first checks
 * isHapticTypeSupported. Types 1 to 3 go through the window's decor view with a feedback constant.
 * Types 4 to 7 need API 29 and use the Vibrator service with a predefined effect. Any other type
 * returns false and does nothing.
 */
package com.wellevex.nosdk.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.wellevex.common.utils.LogUtils

class HapticHelper {
    companion object {

        /**
         * Only 1 to 7 are known, and 4 to 7 return false below API 29, so callers can test a type
         * before calling performHapticByType.
         */
        fun isHapticTypeSupported(type: Int): Boolean {
            return when (type) {
                1, 2, 3,
                -> true // 这三个 API >= 1

                4, 5, 6, 7,
                -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q // API 29+

                else -> false // 未定义类型，不支持
            }
        }

        /**
         * Returns false for an unsupported type or a missing decor view and true once feedback is
         * requested; for example, type 5 returns false on API 28 and true on API 29.
         */
        fun performHapticByType(activity: Activity, type: Int): Boolean {
            if (!isHapticTypeSupported(type)) {
                LogUtils.d("Current API Version is not support haptic :" + type)
                return false
            }

            return when (type) {
                1 -> performHapticFeedback(
                    activity,
                    0
                )

                2 -> performHapticFeedback(
                    activity,
                    4
                )

                3 -> performHapticFeedback(
                    activity,
                    6
                )

                4, 5, 6, 7 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 映射为 VibrationEffect 预定义效果 id
                        val effectId = when (type) {
                            4 -> 2
                            5 -> 0
                            6 -> 5
                            7 -> 1
                            else -> null
                        }
                        if (effectId != null) {
                            vibratePredefined(
                                activity.applicationContext, effectId
                            )
                        }
                        // True is returned even when vibratePredefined finds no vibrator service,
                        // because it then does nothing.
                        true
                    } else false
                }

                else -> false
            }
        }

        /**
         * Does nothing when the Vibrator service is unavailable or the API level is below 29.
         */
        fun vibratePredefined(context: Context, vibrationEffect: Int) {
            val vibrator =
                context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && vibrator != null) {
                vibrator.vibrate(
                    VibrationEffect.createPredefined(
                        vibrationEffect
                    )
                )
            }
        }

        /**
         * The result shows only whether a decor view was found, not the View's own return from
         * performHapticFeedback.
         */
        fun performHapticFeedback(activity: Activity, hapticFeedbackConstants: Int): Boolean {
            LogUtils.d("performHapticFeedback: $hapticFeedbackConstants")
            val decorView = activity.window?.decorView
            if (decorView == null) {
                LogUtils.d("performHapticFeedback, the activity.window.decorView is null.")
                return false
            }
            // 2：忽略系统全局触感设置
            decorView.performHapticFeedback(
                hapticFeedbackConstants, 2
            )
            return true
        }
    }
}
