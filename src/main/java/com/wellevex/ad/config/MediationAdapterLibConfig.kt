/*
 * Decides whether a mediation platform's adapter for a given ad channel is present in the app. It
 * maps the pair to a fully qualified adapter class name and passes that name to
 * ClassCheckUtils.classIsExist. checkAdapterLibExist is the only entry point. It consults a
 * HashMap held by the companion object, keyed by mediation and channel, before doing any lookup,
 * so later calls for the same pair reuse the stored answer.
 */
package com.wellevex.ad.config

import com.wellevex.ad.bean.Mediation
import com.wellevex.common.utils.ClassCheckUtils

class MediationAdapterLibConfig {

    enum class AdChannel {
        MTG, BidMachine, Moloco, Inmobi
    }

    companion object {

        /**
         * Keeps answers for the life of the class. Pairs with a blank class name are never stored,
         * because that path returns before the put.
         */
        private val cache = HashMap<String, Boolean>()

        @JvmStatic
        fun checkAdapterLibExist(mediation: Mediation, adChannel: AdChannel): Boolean {
            // The channel part of the key is the enum constant's name, e.g. "Moloco", joined to
            // the mediation's string form by a hyphen.
            val cacheKey = "$mediation-$adChannel"
            val cacheIsExit = cache[cacheKey]
            if (cacheIsExit != null) {
                return cacheIsExit
            }
            val adapterLibName = getAdapterLibClassName(mediation, adChannel)
            // An empty name means the mediation has no adapter for this channel
            if (adapterLibName.isBlank()) {
                return false
            }
            val isExist = ClassCheckUtils.classIsExist(adapterLibName)
            cache[cacheKey] = isExist
            return isExist
        }

        /**
         * Pure lookup from pair to adapter class name. It returns an empty string where no adapter
         * is listed. Among the entries here that happens only for ADMOB with BidMachine, so that
         * pair always makes checkAdapterLibExist return false.
         */
        private fun getAdapterLibClassName(mediation: Mediation, adChannel: AdChannel): String {
            return when (mediation) {
                Mediation.ADMOB -> {
                    when (adChannel) {
                        AdChannel.MTG -> "com.google.ads.mediation.mintegral.MintegralMediationAdapter"
                        AdChannel.BidMachine -> {
                            ""
                        }


                        AdChannel.Moloco -> {
                            "com.google.ads.mediation.moloco.MolocoMediationAdapter"
                        }

                        AdChannel.Inmobi -> {
                            "com.google.ads.mediation.inmobi.InMobiMediationAdapter"
                        }
                    }
                }

                Mediation.MAX -> {
                    when (adChannel) {
                        AdChannel.MTG -> "com.applovin.mediation.adapters.MintegralMediationAdapter"
                        AdChannel.BidMachine -> "com.applovin.mediation.adapters.BidMachineMediationAdapter"
                        AdChannel.Moloco -> "com.applovin.mediation.adapters.MolocoMediationAdapter"
                        AdChannel.Inmobi -> "com.applovin.mediation.adapters.InMobiMediationAdapter"
                    }
                }

                Mediation.LEVEL_PLAY -> {
                    when (adChannel) {
                        AdChannel.MTG -> "com.ironsource.adapters.mintegral.MintegralAdapter"
                        AdChannel.BidMachine -> "com.ironsource.adapters.bidmachine.BidMachineAdapter"
                        AdChannel.Moloco -> "com.ironsource.adapters.moloco.MolocoAdapter"
                        AdChannel.Inmobi -> "com.ironsource.adapters.inmobi.InMobiAdapter"
                    }
                }
            }
        }
    }
}
