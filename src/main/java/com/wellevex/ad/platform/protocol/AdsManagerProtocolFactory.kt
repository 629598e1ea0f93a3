/*
 * Creates a platform ads manager by reflection from a fully qualified class name, such as one of
 * the three PLATFORM_ constants, so the platform is chosen by a string at runtime.
 */
package com.wellevex.ad.platform.protocol

import java.lang.reflect.Constructor

class AdsManagerProtocolFactory {

    companion object {
        const val PLATFORM_ADMOB = "com.wellevex.ad.platform.admob.AdmobAdsManager"

        const val PLATFORM_LEVEL_PLAY = "com.wellevex.ad.platform.levelplay.LevelPlayAdsManager"
        const val PLATFORM_MAX = "com.wellevex.ad.platform.max.MaxAdsManager"

        @JvmStatic
        fun createAdsManager(name: String): AdsManagerProtocol? {
            // The class needs a public no-argument constructor. A missing class, a missing
            // constructor, a throwing constructor, or a class that is not an AdsManagerProtocol
            // all end in null.
            return try {
                val adActionClass = Class.forName(name)
                val constructor: Constructor<*> = adActionClass.getConstructor()
                constructor.newInstance() as AdsManagerProtocol
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
