/*
 * Reads a publisher TC segment: a 3-bit header, 24 purpose consent bits from offset 3, 24
 * legitimate-interest bits from 27, and a 6-bit custom count at 51. After these come that many
 * custom consent bits and then as many custom legitimate-interest bits. Each getter decodes the
 * bits afresh on every access, and the nth bit of a block maps to ID n+1.
 */
package com.wellevex.iabtcf.consent.implementation.v2

import com.wellevex.iabtcf.consent.Bits

class PublisherTC(private val bits: Bits) {
    val allowedPubPurposesIds: Set<Int>
        get() {
            return HashSet<Int>().apply {
                for (i in 0 until 24) {
                    if (bits.getBit(3+i)) {
                        add(i + 1)
                    }
                }
            }
        }

    val pubPurposesLITransparency: Set<Int>
        get() {
            return HashSet<Int>().apply {
                for (i in 0 until 24) {
                    if (bits.getBit(27+i)) {
                        add(i + 1)
                    }
                }
            }
        }

    val numCustomPurpose: Int
        get() = bits.getInt(51, 6)

    val allowedCustomPurposes: Set<Int>
        get() {
            return HashSet<Int>().apply {
                for (i in 0 until numCustomPurpose) {
                    if (bits.getBit(57+i)) {
                        add(i + 1)
                    }
                }
            }
        }

    val customPurposesLITransparency: Set<Int>
        get() {
            // Custom legitimate-interest bits start right after the custom consent bits, so with a
            // count of 3 they sit at bits 60 to 62.
            val customLiOffset = numCustomPurpose + 57
            return HashSet<Int>().apply {
                for (i in 0 until numCustomPurpose) {
                    if (bits.getBit(customLiOffset+i)) {
                        add(i + 1)
                    }
                }
            }
        }

}
