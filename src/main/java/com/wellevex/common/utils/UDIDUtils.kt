/*
 * Resolves a persistent device identifier, with each call's result handed to a callback. A value
 * already stored under the udid key is reused. Otherwise the advertising ID is read, first from
 * storage under a separate key and then from Google Play services on a worker thread with a
 * 5-second timeout, and a UUID generated once per process is used when that fails. The chosen
 * value is then stored for later calls. The callback may run on the caller's thread, the worker
 * thread or the timer's thread, and the suspend overload wraps that callback.
 */
package com.wellevex.common.utils

import android.content.Context
import com.wellevex.common.tool.AdvertisingIdClient
import java.util.UUID
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class UDIDUtils {
    companion object {
        private const val KEY_ADID = "ad_id"
        private const val KEY_UDID = "udid"

        /**
         * 1，从sp读取  no
         * 2，从google service读ad id  no
         * 3，用sdk创建uuid，并保存 ok
         * 4，后面再有就直接从sp里边拿了
         */

        private val randomUUID = UUID.randomUUID().toString()

        @JvmStatic
        fun getUDID(context: Context, callback: (udId: String) -> Unit) {
            var udId = SpUtils.getString(context, KEY_UDID)
            // A stored value equal to either rejected constant is overwritten with the process
            // UUID and returned at once, without querying the advertising ID.
            if (udId == "00000000-0000-0000-0000-000000000000" || udId == "0000-0000") {
                //sp 里保存了错误ID
                SpUtils.putString(context, KEY_UDID, randomUUID)
                callback(randomUUID)
                return
            }

            if (udId.isNotBlank()) {
                callback(udId) //之前获取到了就直接使用
            } else {
                // This lambda may run on the worker thread or the timer thread, not the caller's.
                getAdId(context) {
                    udId = it
                    // A timeout or a lookup exception reaches here as an empty string. Because
                    // randomUUID is created once per process, repeated fallbacks within one
                    // process yield the same ID.
                    if (udId.isBlank() || udId == "00000000-0000-0000-0000-000000000000" || udId == "0000-0000") {
                        //GooglePlay给的无效id，自己生成一个
                        udId = randomUUID
                        LogUtils.d("Sdk create UDID = $udId")
                    } else {
                        LogUtils.d("Get google adId = $udId")
                    }
                    // Persisting the result lets later calls return it straight from storage and
                    // skip the Google lookup.
                    SpUtils.putString(context, KEY_UDID, udId)
                    callback(udId)
                }
            }
        }

        @JvmStatic
        fun getAdId(context: Context, callback: (adId: String) -> Unit) {
            val adId = SpUtils.getString(context, KEY_ADID)
            if (adId.isNotBlank()) {
                callback(adId)
            } else {
                getAdIdFromGoogleService(context, callback)
            }
        }

        //添加超时器，超过5s直接回调空字符串
        @JvmStatic
        fun getAdIdFromGoogleService(context: Context, callback: (adId: String) -> Unit) {
            // The timer and the worker race on this flag, and only the one whose compareAndSet
            // succeeds calls the callback, so it runs exactly once.
            val hadCalled = AtomicBoolean(false)
            // This is a var so the timer lambda can read it after it is assigned. If the timer
            // fires first, the safe call skips the cancel.
            var future: Future<*>? = null
            val timeoutFuture = TimerManager.schedule({
                if (hadCalled.compareAndSet(false, true)) {
                    LogUtils.e("getAdIdFromGoogleService timeout 5s, callback with empty string.")
                    callback("")
                    future?.cancel(true)
                }
            }, 5, TimeUnit.SECONDS)

            future = ThreadHelper.submitWorkThread {
                var adId = ""
                try {
                    // Both a null result and any caught exception leave adId as an empty string.
                    adId = AdvertisingIdClient.getGoogleAdId(context) ?: ""
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (!hadCalled.compareAndSet(false, true)) {
                    LogUtils.e("getAdIdFromGoogleService had timeout 5s and callback, ignore google adid.")
                    return@submitWorkThread
                }

                LogUtils.d("getAdIdFromGoogleService, normal callback adId = $adId")
                // The worker won the race, so the pending timer is cancelled.
                timeoutFuture.cancel(true)
                callback(adId)
            }
        }

        @JvmStatic
        suspend fun getUDID(context: Context): String = suspendCoroutine {
            getUDID(context = context) { value ->
                it.resume(value)
            }
        }
    }
}
