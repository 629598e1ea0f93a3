/*
 * Writes a start-to-end vendor range entry into a Bits buffer.
 */
package com.wellevex.iabtcf.consent.range

import com.wellevex.iabtcf.consent.Bits

class StartEndRangeEntry(private val start: Int, private val end: Int) : RangeEntry {
    override fun size(): Int = 33

    override fun appendTo(bits: Bits, offset: Int): Int {
        bits.setBit(offset)
        bits.setInt(offset + 1, 16, start)
        // End sits after the flag and start's 16 bits: 1 + 16 = 17.
        bits.setInt(offset + 17, 16, end)
        return offset + size()
    }
}
