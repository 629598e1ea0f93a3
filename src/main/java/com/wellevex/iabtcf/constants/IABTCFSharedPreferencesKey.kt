/*
 * SharedPreferences key names under which decoded TCF consent values are stored. Each constant's
 * value is exactly its own name. These are the key names the IAB TCF standard defines for app
 * storage, which other SDKs on the device look up. Changing a value stops those readers from
 * finding the entry.
 */
package com.wellevex.iabtcf.constants

class IABTCFSharedPreferencesKey {
    companion object {
        const val IABTCF_TCString = "IABTCF_TCString"
        const val IABTCF_gdprApplies = "IABTCF_gdprApplies"
        const val IABTCF_VendorConsents = "IABTCF_VendorConsents"
        const val IABTCF_CmpSdkID = "IABTCF_CmpSdkID"
        const val IABTCF_CmpSdkVersion = "IABTCF_CmpSdkVersion"
        const val IABTCF_PolicyVersion = "IABTCF_PolicyVersion"
        const val IABTCF_UseNonStandardStacks = "IABTCF_UseNonStandardStacks"
        const val IABTCF_UseNonStandardTexts = "IABTCF_UseNonStandardTexts"
        const val IABTCF_SpecialFeaturesOptIns = "IABTCF_SpecialFeaturesOptIns"
        const val IABTCF_PurposeConsents = "IABTCF_PurposeConsents"
        const val IABTCF_PurposeLegitimateInterests = "IABTCF_PurposeLegitimateInterests"

        // - Publisher TC
        const val IABTCF_PublisherLegitimateInterests = "IABTCF_PublisherLegitimateInterests"
        /**
         * Together with the key above, this is paired with the PUB_ sizes in GdprConstants for the
         * publisher TC segment.
         */
        const val IABTCF_PublisherConsent = "IABTCF_PublisherConsent"
        const val IABTCF_PublisherCC = "IABTCF_PublisherCC"

        /**
         * Per-vendor keys sit here apart from the core purpose keys, next to the publisher custom
         * purpose keys.
         */
        const val IABTCF_VendorLegitimateInterests = "IABTCF_VendorLegitimateInterests"
        const val IABTCF_PurposeOneTreatment = "IABTCF_PurposeOneTreatment"
        const val IABTCF_PublisherCustomPurposesConsents = "IABTCF_PublisherCustomPurposesConsents"
        const val IABTCF_PublisherCustomPurposesLegitimateInterests = "IABTCF_PublisherCustomPurposesLegitimateInterests"
    }
}
