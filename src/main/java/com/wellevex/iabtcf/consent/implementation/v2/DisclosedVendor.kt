/*
 * Decodes the vendor IDs of a disclosed-vendors segment from a Bits buffer. The flag at bit 19
 * selects between a range-encoded list and a plain bitfield. The bit layout mirrors what
 * DisclosedVendorBuilder writes, so the two must change together.
 */
package com.wellevex.iabtcf.consent.implementation.v2

import com.wellevex.iabtcf.consent.Bits

class DisclosedVendor(private val bits: Bits) {

    fun getDisclosedVendorIds(): Set<Int> {
        val maxVendorId = bits.getInt(3, 16)
        return if (bits.getBit(19)) { //range bit
                val numOfRange = bits.getInt(20, 12)
                HashSet<Int>(numOfRange).apply {
                    var index = 32 //header(3), maxVendor(16), Range(1), NumOfRange(12)
                    // A single ID takes 17 bits and a start-end range takes 33. For example, a
                    // range flag of 1 with start 5 and end 7 adds 5, 6 and 7 and moves index from
                    // 32 to 65.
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
                }
            } else {
                HashSet<Int>().apply {
                    // Bit 20+i flags vendor i+1, so with maxVendorId 3 and bits 1,0,1 the result
                    // is {1, 3}.
                    for (i in 0 until maxVendorId) {
                        if (bits.getBit(20 + i)) {
                            add(i + 1)
                        }
                    }
                }
            }
    }

}
