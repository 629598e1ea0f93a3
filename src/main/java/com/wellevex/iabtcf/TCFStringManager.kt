/*
 * Builds an IAB TCF v2 consent string from builder objects, stores it with related consent fields
 * in the default SharedPreferences, and reads sections back out of a stored or supplied string.
 * createTCFV2String encodes each present segment with TCFEncoder and joins the results with dots.
 * saveTcfString writes that string, together with the builder's flags and ID sets as bit strings,
 * under IABTCF_ keys. The decode functions split the string on dots and pick the segment whose
 * leading three bits match the requested type: 0 for VendorConsent, 1 for DisclosedVendor and 3
 * for PublisherTC. They return null on a blank string, when no segment matches, or when any
 * exception is thrown.
 */
package com.wellevex.iabtcf

import android.content.Context
import android.preference.PreferenceManager

import com.wellevex.iabtcf.consent.Bits
import com.wellevex.iabtcf.consent.implementation.v2.DisclosedVendor
import com.wellevex.iabtcf.consent.implementation.v2.DisclosedVendorBuilder
import com.wellevex.iabtcf.consent.implementation.v2.PublisherTC
import com.wellevex.iabtcf.consent.implementation.v2.PublisherTCBuilder
import com.wellevex.iabtcf.consent.implementation.v2.VendorConsent
import com.wellevex.iabtcf.consent.implementation.v2.VendorConsentBuilder
import com.wellevex.iabtcf.utils.BinaryStringUtils
import com.wellevex.iabtcf.utils.LogUtils
import com.wellevex.iabtcf.utils.TCFEncoder

/**
 * Class to analyze the TC string
 */
object TCFStringManager {

    /**
     * Segments are joined in a fixed order (core, disclosed vendors, publisher TC), each only if
     * present, so a null disclosedVendorVendor gives "CORE.PTC". The result is "" when the core
     * builder yields null bytes or any encoding step throws, since data keeps its initial value.
     */
    @JvmStatic
    fun createTCFV2String(vendorConsent: VendorConsentBuilder, disclosedVendorVendor: DisclosedVendorBuilder?, publisherTC: PublisherTCBuilder?): String {
        var data = ""
        try {
            val vendorTcBytes = vendorConsent.toByteArray()
                ?: return "".also { LogUtils.e("VendorConsent is invalid." ) }
            var encoded = TCFEncoder.encode(vendorTcBytes)
            if (null != disclosedVendorVendor) {
                val encodedDv = TCFEncoder.encode(disclosedVendorVendor.toByteArray())
                encoded = "$encoded.$encodedDv"
            }
            if (null != publisherTC) {
                val encodedPtc = TCFEncoder.encode(publisherTC.toByteArray())
                encoded = "$encoded.$encodedPtc"
            }
            data = encoded
        }
        catch (e: Exception) {
            LogUtils.e("create TCF String error", e)
        }
        return data
    }

    /**
     * All values go onto one editor, and apply() writes them in the background. IABTCF_gdprApplies
     * is always written as 1. Each null ID set is skipped rather than removed, so any value an
     * earlier call stored for that key stays in place.
     */
    @JvmStatic
    fun saveTcfString(context: Context, vendorConsent: VendorConsentBuilder, disclosedVendorVendor: DisclosedVendorBuilder?, publisherTC: PublisherTCBuilder?) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt("IABTCF_CmpSdkID", vendorConsent.cmpID)
        editor.putInt("IABTCF_CmpSdkVersion", vendorConsent.cmpVersion)
        editor.putInt("IABTCF_PolicyVersion", vendorConsent.tcfPolicyVersion)
        editor.putInt("IABTCF_gdprApplies", 1)
        editor.putString("IABTCF_PublisherCC", vendorConsent.publisherCountryCode)
        editor.putInt("IABTCF_PurposeOneTreatment", if (vendorConsent.purposeOneTreatment) 1 else 0)
        editor.putInt("IABTCF_UseNonStandardTexts", if (vendorConsent.useNonStandardTexts) 1 else 0)
        editor.putInt("IABTCF_UseNonStandardStacks", if (vendorConsent.useNonStandardTexts) 1 else 0)
        // This can store "" when creating the string failed, and getLocalVendorConsent treats that
        // as no stored string.
        editor.putString("IABTCF_TCString", createTCFV2String(vendorConsent, disclosedVendorVendor, publisherTC))
        val allowedVendorIds = vendorConsent.allowedVendorIds
        allowedVendorIds?.let {
            editor.putString("IABTCF_VendorConsents", BinaryStringUtils.transSetToBinaryString(it))
        }
        val legitimateInterestVendorIds = vendorConsent.legitimateInterestVendorIds
        legitimateInterestVendorIds?.let {
            editor.putString("IABTCF_VendorLegitimateInterests", BinaryStringUtils.transSetToBinaryString(it))
        }
        val allowedPurposeIds = vendorConsent.allowedPurposes
        allowedPurposeIds?.let {
            editor.putString("IABTCF_PurposeConsents", BinaryStringUtils.transSetToBinaryString(it))
        }
        val purposeLITransparencyIds = vendorConsent.purposesLITransparency
        purposeLITransparencyIds?.let {
            editor.putString("IABTCF_PurposeLegitimateInterests", BinaryStringUtils.transSetToBinaryString(it))
        }
        val specialFeatureOptInIds = vendorConsent.specialFeatureOptInIds
        specialFeatureOptInIds?.let {
            editor.putString("IABTCF_SpecialFeaturesOptIns", BinaryStringUtils.transSetToBinaryString(it))
        }
        publisherTC?.allowedPubPurposeIds?.let {
            editor.putString("IABTCF_PublisherConsent", BinaryStringUtils.transSetToBinaryString(it))
        }
        publisherTC?.pubPurposesLITransparency?.let {
            editor.putString("IABTCF_PublisherLegitimateInterests", BinaryStringUtils.transSetToBinaryString(it))
        }
        // A null publisherTC counts as 0 custom purposes. The two custom-purpose keys are written
        // only when the count is at least 1, and the count is then passed to the two-argument
        // transSetToBinaryString overload along with each set.
        val numCustomPurposes = publisherTC?.numCustomPurposes ?: 0
        if (numCustomPurposes > 0) {
            publisherTC?.allowedCustomPurposesIds?.let {
                editor.putString("IABTCF_PublisherCustomPurposesConsents", BinaryStringUtils.transSetToBinaryString(numCustomPurposes, it))
            }
            publisherTC?.customPurposesLITransparency?.let {
                editor.putString("IABTCF_PublisherCustomPurposesLegitimateInterests", BinaryStringUtils.transSetToBinaryString(numCustomPurposes, it))
            }
        }
        editor.apply()
    }

    /**
     * Get TCF String from SDK local storage
     * @return the stored TC string, or null
     */
    @JvmStatic
    fun getLocalTcfString(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null)
    }

    /**
     * Get VendorConsent from SDK local storage
     * @return VendorConsent instance
     */
    @JvmStatic
    fun getLocalVendorConsent(context: Context): VendorConsent? {
        val tcfString = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null)
        // A null or blank string, including the "" that saveTcfString can store, returns null
        // without any decode attempt.
        if (tcfString.isNullOrBlank()) return null
        return decodeVendorConsent(tcfString)
    }

    /**
     * Get VendorConsent from String
     * @param tcfString the tc string
     * @return VendorConsent instance
     */
    @JvmStatic
    fun decodeVendorConsent(tcfString: String): VendorConsent? {
        // Any exception from decoding or from the VendorConsent constructor is printed and turned
        // into null, so callers only need to check for null.
        return try {
            decode(tcfString, 0)?.let { VendorConsent(it) }
        }
        catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Get DisclosedVendor from TC string
     * @param tcfString the tc string
     * @return the DisclosedVendor instance
     */
    @JvmStatic
    fun decodeDisclosedVendor(tcfString: String): DisclosedVendor? {
        return try {
            decode(tcfString, 1)?.let { DisclosedVendor(it) }
        }
        catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Get PublisherTC from String
     * @param tcfString the tc string
     * @return PublisherTC instance
     */
    @JvmStatic
    fun decodePublisherTC(tcfString: String): PublisherTC? {
        return try {
            // Type 2 is never requested, so a string that holds only type 0 and type 1 segments
            // yields null here.
            decode(tcfString, 3)?.let { PublisherTC(it) }
        }
        catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The return inside forEach leaves decode itself because forEach is inline, while
     * return@forEach only moves on to the next segment. For "A.B" with type 1, if A's leading bits
     * read 0 it is passed over, and B is returned when its bits read 1.
     */
    private fun decode(tcfString: String, type: Int): Bits? {
        if (tcfString.isBlank()) return null
        tcfString.split(".").forEach { str ->
            val bytes = TCFEncoder.decode(str)
            // Segments that decode to no bytes are skipped before Bits reads from them.
            if (bytes.isEmpty()) return@forEach
            val bits = Bits(bytes)
            val sectionType = bits.getInt(0, 3)
            if (sectionType == type)
                return bits
        }
        return null
    }

}
