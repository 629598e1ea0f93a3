/*
 * Completes the coroutine suspended in DeepLinkManager.fetchInstallReferrer. It resumes with the
 * referrer details when setup succeeds and with null for every other response code. The connection
 * is ended after each setup result.
 */
package com.wellevex.nosdk.share.deeplink

import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.wellevex.common.utils.LogUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class InstallReferrerListener(
    private val continuation: Continuation<ReferrerDetails?>,
    private val referrerClient: InstallReferrerClient
) : InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                LogUtils.d("onInstallReferrerSetupFinished success.")

                // A RemoteException while reading the details gives null instead of failing the
                // coroutine.
                val response: ReferrerDetails? = try {
                    referrerClient.installReferrer
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    null
                }

                continuation.resume(response)
            }

            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                LogUtils.e("Connection couldn't be established.")
                continuation.resume(null)
            }

            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                LogUtils.e("API not available on the current Play Store app.")
                continuation.resume(null)
            }

            else -> {
                // Any other response code also resumes with null, so the caller never waits
                // forever after setup finishes.
                continuation.resume(null)
            }
        }

        // Only one read is needed, so the client is closed after every result.
        referrerClient.endConnection()
    }

    /**
     * Only logs. The continuation is resumed solely by the setup callback, so a disconnect before
     * setup leaves the caller suspended.
     */
    override fun onInstallReferrerServiceDisconnected() {
        LogUtils.e("onInstallReferrerServiceDisconnected")
    }

}
