/*
 * Encodes disclosedVendorSet into a disclosed-vendors segment, choosing between the range encoding
 * and a bitfield by the size RangeUtils reports. build() wraps the bytes in a DisclosedVendor so
 * they can be read back. toByteArray resets maxVendorId on every call, so calling it again after
 * changing the set gives fresh results.
 */
package com.wellevex.iabtcf.consent.implementation.v2

import com.wellevex.iabtcf.consent.Bits
import com.wellevex.iabtcf.utils.LogUtils
import com.wellevex.iabtcf.utils.RangeUtils
import java.util.Collections

class DisclosedVendorBuilder {
    private var maxVendorId: Int = 0
    var disclosedVendorSet: Set<Int>? = null

    fun build(): DisclosedVendor {
        return DisclosedVendor(Bits(toByteArray()))
    }


    fun toByteArray(): ByteArray {
        var vendorSet: Set<Int>? = null
        maxVendorId = 0
        val rangeEntries = disclosedVendorSet?.let { vendors ->
            if(vendors.isNotEmpty()) {
                // maxVendorId only changes when the set has entries, so a null or empty set leaves
                // it at 0.
                maxVendorId = Collections.max(vendors)
                vendorSet = vendors
                RangeUtils.transRangeList(vendors)
            } else null
        } ?: emptyList()

        // The range form is chosen only when its reported size is strictly below maxVendorId, the
        // bit count the bitfield would need. A null or empty set leaves vendorSet null, so it
        // takes the bitfield path with zero vendor bits.
        val useRange =
            if (vendorSet != null) {
                (RangeUtils.rangeListSize(rangeEntries) < maxVendorId).also {
                    LogUtils.d("disclosed maxVendorId = $maxVendorId, useRange = $it")
                }
            } else false

        var index = 32 //header(3), maxVendor(16), range(1), numOfRange(12)
        val bitsSize = if (useRange) 32+RangeUtils.rangeListSize(rangeEntries) else 20 + maxVendorId
        // Rounds the bit count up to whole bytes. A bitfield with maxVendorId 10 needs 30 bits,
        // giving 3 + 1 = 4 bytes, while an empty set needs 20 bits and so 3 bytes.
        val size = bitsSize / 8 + if (bitsSize % 8 == 0) 0 else 1
        val bits = Bits(ByteArray(size))

        //header
        bits.setInt(0, 3, 1)
        //maxVendorId
        bits.setInt(3, 16, maxVendorId)
        if (useRange) {
            bits.setBit(19) //range用

            //numOfRange
            bits.setInt(20, 12, rangeEntries.size)
            //range section
            rangeEntries.map { index = it.appendTo(bits, index) }
        } else {
            bits.unsetBit(19) //range用
            //bitField;
            repeat(maxVendorId) {
                if (disclosedVendorSet?.contains(it+1) == true) {
                    bits.setBit(20+it)
                } else {
                    bits.unsetBit(20+it)
                }
            }
        }
        return bits.toByteArray()
    }
}
