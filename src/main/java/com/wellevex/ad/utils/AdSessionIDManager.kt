/*
 * Keeps one session ID, made from a random UUID and its creation time, for each string key in a
 * process-wide concurrent map. Callers read the stored ID, replace it with a fresh one, or store
 * one they built.
 */
package com.wellevex.ad.utils

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object AdSessionIDManager {
    data class AdSessionID(val sessionID: String, var time: Long)

    private val map = ConcurrentHashMap<String, AdSessionID>()

    @JvmStatic
    fun getAdSessionID(key: String?): AdSessionID? {
        /**
         * A null key returns null without touching the map, because ConcurrentHashMap rejects null
         * keys.
         */
        return if (key == null) null else map[key]
    }

    @JvmStatic
    fun generateAndSaveAdSessionID(key: String): AdSessionID {
        val adSessionID = generateAdSessionID()
        map[key] = adSessionID
        return adSessionID
    }

    @JvmStatic
    fun generateAdSessionID(): AdSessionID {
        return AdSessionID(
            sessionID = UUID.randomUUID().toString(),
            time = System.currentTimeMillis()
        )
    }

    @JvmStatic
    fun updateAdSessionID(key: String, adSessionID: AdSessionID) {
        map[key] = adSessionID
    }

}
