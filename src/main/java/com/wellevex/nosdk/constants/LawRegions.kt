/*
 * Names the integer law-region codes: codes 1 to 4 map to their constant names, and anything else,
 * including 0, gives "LAW_REGION_UNKNOWN".
 */
package com.wellevex.nosdk.constants

class LawRegions {
    companion object {
        /**
         * 未知地区
         */
        const val LAW_REGION_UNKNOWN = 0

        const val LAW_REGION_GDPR = 1

        const val LAW_REGION_ESRP = 2

        const val LAW_REGION_NORMAL = 3

        const val LAW_REGION_CCPA = 4

        /**
         * A value such as 7 or -1 falls to the else branch, so this function never throws.
         */
        fun getLawRegionName(lawRegion: Int): String {
            return when (lawRegion) {
                LAW_REGION_GDPR -> {
                    "LAW_REGION_GDPR"
                }
                LAW_REGION_ESRP -> {
                    "LAW_REGION_ESRP"
                }
                LAW_REGION_NORMAL -> {
                    "LAW_REGION_NORMAL"
                }
                LAW_REGION_CCPA -> {
                    "LAW_REGION_CCPA"
                }
                else -> {
                    "LAW_REGION_UNKNOWN"
                }
            }
        }
    }
}
