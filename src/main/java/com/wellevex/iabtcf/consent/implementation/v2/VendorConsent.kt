/*
 * Decodes the core segment of a TCF v2 consent string from a Bits buffer at fixed bit offsets:
 * metadata, special feature opt-ins, purpose consents and legitimate interests. The vendor consent
 * section follows, then the vendor legitimate-interest section. Every property reads straight from
 * the bits on each access, so nothing is cached. Fields up to bit 229 have fixed positions, but
 * the vendor sections vary in length. The legitimate-interest reader therefore first works out
 * where the consent section ends, using allowedMaxVendorID or RangeUtils.
 */
package com.wellevex.iabtcf.consent.implementation.v2

import com.wellevex.iabtcf.consent.Bits
import com.wellevex.iabtcf.utils.RangeUtils

class VendorConsent(private val bits: Bits) {

    val version: Int
        get() = bits.getInt(0, 6)
    /**
     * The 36-bit field counts deciseconds, so multiplying by 100 gives milliseconds; a stored 10
     * reads as 1000.
     */
    val createdMills: Long
        get() = bits.getLong(6, 36) * 100
    val lastUpdatedMills: Long
        get() = bits.getLong(42, 36) * 100
    val cmpID: Int
        get() = bits.getInt(78, 12)
    val cmpVersion: Int
        get() = bits.getInt(90, 12)
    val consentScreenID: Int
        get() = bits.getInt(102, 6)
    /**
     * Twelve bits are read as six-bit characters by getSixBitString; the publisher country code at
     * 201 uses the same width.
     */
    val consentLanguage: String
        get() = bits.getSixBitString(108, 12)
    val vendorListVersion: Int
        get() = bits.getInt(120, 12)
    val tcfPolicyVersion: Int
        get() = bits.getInt(132, 6)
    val isServiceSpecific: Boolean
        get() = bits.getBit(138)
    fun useNonStandardTexts(): Boolean = bits.getBit(139)
    /**
     * Bits 140 to 151 map to special feature IDs 1 to 12; the purpose blocks below follow the same
     * offset-to-ID pattern from 152 and 176.
     */
    val specialFeatureOptInIds: Set<Int>
        get() {
            return HashSet<Int>().apply {
                for (i in 0 until 12) {
                    if (bits.getBit(i+140)) {
                        add(i + 1)
                    }
                }
            }
        }

    val allowedPurposesIds: Set<Int>
        get() {
            return HashSet<Int>().apply {
                for (i in 0 until 24) {
                    if (bits.getBit(i+152)) {
                        add(i + 1)
                    }
                }
            }
        }

    val purposesLITransparency: Set<Int>
        get() {
            return HashSet<Int>().apply {
                for (i in 0 until 24) {
                    if (bits.getBit(i+176)) {
                        add(i + 1)
                    }
                }
            }
        }

    val isPurposeOneTreatment: Boolean
        get() = bits.getBit(200)
    val publisherCountryCode: String
        get() = bits.getSixBitString(201, 12)

    val allowedMaxVendorID: Int
        get() = bits.getInt(213, 16)

    /**
     * When the range flag at 229 is set, a 12-bit entry count sits at 230 and entries start at
     * 242, each 17 bits for a single ID or 33 bits for a start-end pair. Otherwise bit 230+i flags
     * vendor i+1, up to allowedMaxVendorID.
     */
    val allowedVendorIds: Set<Int>
        get() {
            return HashSet<Int>().apply {
                if (bits.getBit(229)) { //range bit
                    val indexStart = 230
                    val numOfRange = bits.getInt(indexStart, 12)
                    var index = indexStart + 12
                    for (i in 0 until numOfRange) {
                        val isRange = bits.getBit(index)
                        if (isRange) {
                            index += 1
                            var start = bits.getInt(index, 16)
                            var end = bits.getInt(index + 16, 16)
                            while (start <= end) {
                                add(start)
                                start++
                            }
                            index += 32
                        } else {
                            add(bits.getInt(index + 1, 16))
                            index += 17
                        }
                    }
                } else {
                    val maxVendorId = allowedMaxVendorID
                    for (i in 0 until maxVendorId) {
                        if (bits.getBit(230 + i)) {
                            add(i + 1)
                        }
                    }
                }

            }
        }

    /**
     * The legitimate-interest section starts where the consent section ends. It opens with its own
     * 16-bit max vendor ID and a range flag, then uses the same entry or bitfield encoding as the
     * consent section.
     */
    val allowedLegitimateInterestVendorIds: Set<Int>
        get() {
            return HashSet<Int>().apply {
                if (bits.getBit(229)) { //range bit
                    val vendorIds = allowedVendorIds
                    // The range section's length is not stored, so it is rebuilt by re-encoding
                    // the decoded allowedVendorIds through RangeUtils. The offset is right only
                    // when that yields the same size the encoder wrote.
                    val bitIndex = RangeUtils.rangeListSize(RangeUtils.transRangeList(vendorIds))
                    val indexStart = 230 + bitIndex
                    // The extra 12 skips the consent section's entry count, matching the builder's
                    // layout of 32 + rangeListSize, where the 32 covers header and count.
                    val liMaxVendorId = bits.getInt(indexStart + 12, 16)
                    val indexSectionStart = indexStart + 12 + 16
                    // The legitimate-interest range flag follows the 16-bit max, and its entry
                    // count comes right after the flag, so entries start 13 bits past the flag.
                    if (bits.getBit(indexSectionStart)) { //range bit
                        val numOfRange = bits.getInt(indexSectionStart + 1, 12)
                        var index = indexSectionStart + 13
                        for (i in 0 until numOfRange) {
                            val isRange = bits.getBit(index)
                            if (isRange) {
                                index += 1
                                var start = bits.getInt(index, 16)
                                var end = bits.getInt(index + 16, 16)
                                while (start <= end) {
                                    add(start)
                                    start++
                                }
                                index += 32
                            } else {
                                add(bits.getInt(index + 1, 16))
                                index += 17
                            }
                        }
                    } else {
                        val bitstart = indexSectionStart + 1
                        for (i in 0 until liMaxVendorId) {
                            if (bits.getBit(bitstart + i)) {
                                add(i + 1)
                            }
                        }
                    }
                } else {
                    // In the bitfield case the consent section is exactly allowedMaxVendorID bits
                    // long. With a max of 10, the LI max vendor ID is at bits 240 to 255, its
                    // range flag at 256 and its bitfield from 257.
                    val indexStart = 230 + allowedMaxVendorID
                    val liMaxVendorId = bits.getInt(indexStart, 16)
                    var index = indexStart + 16
                    if (bits.getBit(index)) { //range bit
                        val numOfRange = bits.getInt(index+1, 12)
                        index += 13
                        for (i in 0 until numOfRange) {
                            val isRange = bits.getBit(index)
                            if (isRange) {
                                index += 1
                                var start = bits.getInt(index, 16)
                                var end = bits.getInt(index + 16, 16)
                                while (start <= end) {
                                    add(start)
                                    start++
                                }
                                index += 32
                            } else {
                                add(bits.getInt(index + 1, 16))
                                index += 17
                            }
                        }
                    } else {
                        for (i in 0 until liMaxVendorId) {
                            if (bits.getBit(index+1+i)) {
                                add(i + 1)
                            }
                        }
                    }
                }
            }
        }

}
