/*
 * Writes a one-id range entry whose 17 bits are one flag bit plus a 16-bit id.
 */
package com.wellevex.iabtcf.consent.range

import com.wellevex.iabtcf.consent.Bits

class SingleRangeEntry(private val id: Int) : RangeEntry {
    override fun size(): Int = 17

    override fun appendTo(bits: Bits, offset: Int): Int {
        bits.unsetBit(offset)
        bits.setInt(offset + 1, 16, id)
        return offset + size()
    }
}
