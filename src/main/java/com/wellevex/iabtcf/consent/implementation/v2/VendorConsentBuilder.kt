/*
 * Collects consent settings in mutable properties and packs them into one fixed-order bit
 * sequence, returned as bytes or wrapped in a VendorConsent. toByteArray validates the properties
 * first, then decides for each vendor set whether a range list or a per-vendor bitfield is
 * shorter. It sizes the buffer from those choices and writes every field at a running offset. The
 * four private fields are recomputed on each call, so the builder can be reused after its
 * properties change.
 */
package com.wellevex.iabtcf.consent.implementation.v2

import com.wellevex.iabtcf.consent.Bits
import com.wellevex.iabtcf.consent.range.RangeEntry
import com.wellevex.iabtcf.utils.LogUtils
import com.wellevex.iabtcf.utils.RangeUtils
import java.util.Collections

class VendorConsentBuilder {

    var version = VERSION
    private var vendorConsentMaxVendorId = 0
    private var legitimateInterestMaxVendorId = 0
    private var vendorConsentUseRange = false
    private var vendorLegitimateInterestUseRange = false
    var cmpVersion = 0
    var cmpID = 0
    var vendorListVersion = 0
    var tcfPolicyVersion = 0
    var consentLanguage: String? = null
    var consentScreenID = 0
    var isServiceSpecific = false
    var purposeOneTreatment = false
    var useNonStandardTexts = false
    var numPubRestrictions = 0
    var publisherCountryCode = ""
    var createdMills: Long = 0
    var lastUpdatedMills: Long = 0
    var specialFeatureOptInIds: Set<Int>? = null
    var allowedPurposes: Set<Int>? = null
    var purposesLITransparency: Set<Int>? = null
    var allowedVendorIds: Set<Int>? = null
    var legitimateInterestVendorIds: Set<Int>? = null

    /**
     * Stops at the first failed check, logs why and returns true; a zero timestamp passes, only
     * negative ones fail.
     */
    private fun isInvalid(): Boolean {
        if (createdMills < 0) {
            LogUtils.e("The create timestamp must > 0")
            return true
        }
        if (lastUpdatedMills < 0) {
            LogUtils.e("The last updated timestamp must > 0")
            return true
        }
        if (consentLanguage.isNullOrBlank()) {
            LogUtils.e("consentLanguage must be set")
            return true
        }
        if (vendorListVersion <= 0) {
            LogUtils.e("Invalid value for vendorListVersion:$vendorListVersion")
            return true
        }
        return false
    }

    /**
     * Wraps whatever toByteArray produces in Bits and parses it as a VendorConsent.
     */
    fun build(): VendorConsent {
        return VendorConsent(Bits(toByteArray()))
    }

    fun toByteArray(): ByteArray? {
        if (isInvalid()) return null
        var vendorConsentRangeList: List<RangeEntry> = listOf()
        var vendorLegitimateInterestRangeList: List<RangeEntry> = listOf()
        // These fields outlive a call, so they are reset here; otherwise a now-empty vendor set
        // would reuse the previous call's max id and encoding choice.
        vendorConsentMaxVendorId = 0
        legitimateInterestMaxVendorId = 0
        vendorConsentUseRange = false
        vendorLegitimateInterestUseRange = false

        allowedVendorIds?.takeIf(Collection<Int>::isNotEmpty)?.let {
            vendorConsentMaxVendorId = Collections.max(it)
            vendorConsentRangeList = RangeUtils.transRangeList(it)
            // A bitfield costs one bit per id from 1 to the max id, so the range form is chosen
            // only when rangeListSize reports fewer bits than that.
            vendorConsentUseRange =
                RangeUtils.rangeListSize(vendorConsentRangeList) < vendorConsentMaxVendorId
            LogUtils.d("vendorConsentMaxVendorId = $vendorConsentMaxVendorId, vendorConsentUseRange = $vendorConsentUseRange")
        }

        legitimateInterestVendorIds?.takeIf(Collection<Int>::isNotEmpty)?.let {
            legitimateInterestMaxVendorId = Collections.max(it)
            vendorLegitimateInterestRangeList = RangeUtils.transRangeList(it)
            vendorLegitimateInterestUseRange =
                RangeUtils.rangeListSize(vendorLegitimateInterestRangeList) < legitimateInterestMaxVendorId
            LogUtils.d("legitimateInterestMaxVendorId = $legitimateInterestMaxVendorId, vendorLegitimateInterestUseRange = $vendorLegitimateInterestUseRange")
        }

        // 247 is the sum of the fixed-width fields written below, including both 16-bit max ids
        // and both 1-bit encoding flags. A range section adds its entries plus a 12-bit entry
        // count, a bitfield adds max-id bits, and the final 12 bits hold numPubRestrictions.
        val totalSize =
            247 + (if (vendorConsentUseRange) RangeUtils.rangeListSize(vendorConsentRangeList) + 12 else vendorConsentMaxVendorId) +
                    (if (vendorLegitimateInterestUseRange) RangeUtils.rangeListSize(
                        vendorLegitimateInterestRangeList
                    ) + 12 else legitimateInterestMaxVendorId) + 12
        // Rounds up to whole bytes, for example 300 bits gives 37 bytes plus 1 for the 4 leftover
        // bits.
        val bits = Bits(ByteArray(totalSize / 8 + if (totalSize % 8 == 0) 0 else 1))
        var offset = 0

        bits.setInt(offset, 6, version)
        offset += 6

        // Timestamps are stored in 36 bits in units of 100 ms, so any remainder below 100 ms is
        // dropped.
        bits.setLong(offset, 36, createdMills / 100)
        offset += 36

        bits.setLong(offset, 36, lastUpdatedMills / 100)
        offset += 36

        bits.setInt(offset, 12, cmpID)
        offset += 12

        bits.setInt(offset, 12, cmpVersion)
        offset += 12

        bits.setInt(offset, 6, consentScreenID)
        offset += 6

        // Writes the language as 12 bits of six-bit characters.
        bits.setSixBitString(offset, 12, consentLanguage)
        offset += 12

        bits.setInt(offset, 12, vendorListVersion)
        offset += 12

        bits.setInt(offset, 6, tcfPolicyVersion)
        offset += 6

        if (isServiceSpecific) bits.setBit(offset) else bits.unsetBit(offset)
        offset += 1

        if (useNonStandardTexts) bits.setBit(offset) else bits.unsetBit(offset)
        offset += 1

        // Bit i stands for id i + 1; ids outside 1 to 12 are not written, and a null set writes
        // all zeros.
        for (i in 0 until 12) {
            if (specialFeatureOptInIds?.contains(i + 1) == true) bits.setBit(offset + i)
            else bits.unsetBit(offset + i)
        }
        offset += 12

        for (i in 0 until 24) {
            if (allowedPurposes?.contains(i + 1) == true) bits.setBit(offset + i)
            else bits.unsetBit(offset + i)
        }
        offset += 24

        for (i in 0 until 24) {
            if (purposesLITransparency?.contains(i + 1) == true) bits.setBit(offset + i)
            else bits.unsetBit(offset + i)
        }
        offset += 24

        if (purposeOneTreatment) bits.setBit(offset) else bits.unsetBit(offset)
        offset += 1

        bits.setSixBitString(offset, 12, publisherCountryCode)
        offset += 12

        // The max id is written even when the range form follows, and is 0 when the set is null or
        // empty.
        bits.setInt(offset, 16, vendorConsentMaxVendorId)
        offset += 16

        if (vendorConsentUseRange) {
            bits.setBit(offset)
            offset++
            bits.setInt(offset, 12, vendorConsentRangeList.size)
            offset += 12
            for (vendorRange in vendorConsentRangeList) {
                // appendTo writes one entry and returns the offset just past it, so entries are
                // laid down back to back.
                offset = vendorRange.appendTo(bits, offset)
            }
        } else {
            bits.unsetBit(offset)
            offset++
            for (i in 0 until vendorConsentMaxVendorId) {
                if (allowedVendorIds?.contains(i + 1) == true) bits.setBit(offset + i)
                else bits.unsetBit(offset + i)
            }
            offset += vendorConsentMaxVendorId
        }

        // Same layout as the consent section: max id, encoding flag, then either ranges or a
        // bitfield.
        bits.setInt(offset, 16, legitimateInterestMaxVendorId)
        offset += 16

        if (vendorLegitimateInterestUseRange) {
            bits.setBit(offset)
            offset++
            bits.setInt(offset, 12, vendorLegitimateInterestRangeList.size)
            offset += 12
            for (vendorRange in vendorLegitimateInterestRangeList) {
                offset = vendorRange.appendTo(bits, offset)
            }
        } else {
            bits.unsetBit(offset)
            offset++
            for (i in 0 until legitimateInterestMaxVendorId) {
                if (legitimateInterestVendorIds?.contains(i + 1) == true) bits.setBit(offset + i)
                else bits.unsetBit(offset + i)
            }
            offset += legitimateInterestMaxVendorId
        }

        // Last field, so the offset is not advanced; it fills the final 12 bits counted in
        // totalSize.
        bits.setInt(offset, 12, numPubRestrictions)

        return bits.toByteArray()
    }

    companion object {
        /**
         * Default for the version field, written in the first 6 bits.
         */
        const val VERSION = 2
    }
}
