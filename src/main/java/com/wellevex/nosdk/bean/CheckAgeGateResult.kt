/*
 * Holds the outcome of an age gate check; the numeric fields default to 0, ageGateItem to null and
 * the source to unknown.
 */
package com.wellevex.nosdk.bean

class CheckAgeGateResult {
    var ageGateItem: AgeGateItem? = null
    var lawRegion = 0
    var storeInterceptSwitch = 0
    var ageInfoSource = "unknown"
}
