/*
 * Writes the publisher TC segment that PublisherTC reads, using the same offsets: header value 3,
 * the two 24-bit purpose blocks, the 6-bit custom count and the two custom blocks. A null set
 * leaves every bit of its block cleared. build() wraps the bytes in a PublisherTC so they can be
 * read back.
 */
package com.wellevex.iabtcf.consent.implementation.v2

import com.wellevex.iabtcf.consent.Bits

class PublisherTCBuilder {
    var allowedPubPurposeIds: Set<Int>? = null
    var pubPurposesLITransparency: Set<Int>? = null
    var numCustomPurposes: Int = 0
    var allowedCustomPurposesIds: Set<Int>? = null
    var customPurposesLITransparency: Set<Int>? = null

    fun build(): PublisherTC {
        return PublisherTC(Bits(toByteArray()))
    }


    fun toByteArray(): ByteArray {

        // The segment has 57 fixed bits plus two per custom purpose. With numCustomPurposes 3 that
        // is 63 bits, rounded up to 8 bytes.
        val bitsSize = 57 + numCustomPurposes * 2
        val size = bitsSize / 8 + if (bitsSize % 8 == 0) 0 else 1
        val bits = Bits(ByteArray(size))
        var index = 0 //header size(3)

        //header
        bits.setInt(index, 3, 3)
        index += 3

        repeat(24) {
            if (allowedPubPurposeIds?.contains(it+1) == true) {
                bits.setBit(index + it)
            } else {
                bits.unsetBit(index + it)
            }
        }
        index += 24

        repeat (24) {
            if (pubPurposesLITransparency?.contains(it+1) == true) {
                bits.setBit(index + it)
            } else {
                bits.unsetBit(index + it)
            }
        }
        index += 24

        // The count field is 6 bits wide, so it can carry values up to 63.
        bits.setInt(index, 6, numCustomPurposes)

        index += 6

        // Both custom blocks are filled in one pass, with consent at index+it and legitimate
        // interest numCustomPurposes bits later. So with 3 custom purposes, ID 2 lands at bits 58
        // and 61.
        repeat (numCustomPurposes) {
            if (allowedCustomPurposesIds?.contains(it+1) == true) {
                bits.setBit(index+it)
            } else {
                bits.unsetBit(index+it)
            }
            if (customPurposesLITransparency?.contains(it+1) == true) {
                bits.setBit(index+numCustomPurposes+it)
            } else {
                bits.unsetBit(index+numCustomPurposes+it)
            }
        }

        return bits.toByteArray()
    }

}
