/*
 * Starts the optional push SDK with the game's id, key and debug flag. It does so only when the
 * manager class exists at runtime, so builds without that SDK just log and skip it.
 */
package com.wellevex.nosdk.push

import android.app.Application
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.push.OmniPushSdkManager

object PushDelegate {

    @JvmStatic
    fun initPush(app: Application) {
        val pushPath = "com.wellevex.push.OmniPushSdkManager"
        if (!ClassCheckUtils.classIsExist(pushPath)) {
            LogUtils.d("DelegatePushManager, the OmniPushSdk not exist")
            return
        }
        LogUtils.d("OmniPushSdkManager, init push sdk")
        OmniPushSdkManager.initPushSdk(
            app,
            GameConfig.gameId, GameConfig.gameKey, GameConfig.debug
        )
    }

}
