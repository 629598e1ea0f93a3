package com.wellevex.iabtcf.consent.range

import com.wellevex.iabtcf.consent.Bits

/**
 * One entry of a vendor range section: a flag bit (0 for one id, 1 for a start and an end id)
 * followed by 16-bit vendor ids.
 */
interface RangeEntry {
    /** The number of bits the entry takes. */
    fun size(): Int

    /** Writes the entry at offset and returns the offset just past it. */
    fun appendTo(bits: Bits, offset: Int): Int
}
