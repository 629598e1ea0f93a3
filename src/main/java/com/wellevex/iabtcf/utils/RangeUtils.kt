/*
 * Groups a set of ids into runs of consecutive values and compares the summed size of those runs
 * with the highest id. The bit-field path in BinaryStringUtils uses one bit per id up to the max,
 * so the comparison tells callers whether range encoding is smaller.
 */
package com.wellevex.iabtcf.utils

import com.wellevex.iabtcf.consent.range.RangeEntry
import com.wellevex.iabtcf.consent.range.SingleRangeEntry
import com.wellevex.iabtcf.consent.range.StartEndRangeEntry
import java.util.Collections

class RangeUtils {
    companion object {
        @JvmStatic
        fun useRange(set: Set<Int>) : Boolean{
            // This throws NoSuchElementException on an empty set, so callers must pass at least
            // one id.
            val max = Collections.max(set)
            var rangeSize = 0
            transRangeList(set).forEach i@{ entry: RangeEntry ->
                rangeSize += entry.size()
            }
            LogUtils.d("max = $max, size = $rangeSize")
            // The check returns true only when the summed entry sizes are strictly below the max
            // id; a tie selects the bit field.
            if (rangeSize < max) {
                return true
            }

            return false
        }

        @JvmStatic
        fun rangeListSize(rangeEntries: List<RangeEntry>) : Int {
            var rangeSize = 0
            rangeEntries.forEach i@{ entry: RangeEntry ->
                rangeSize += entry.size()
            }
            return rangeSize
        }

        @JvmStatic
        fun transRangeList(set: Set<Int>) : List<RangeEntry> {
            if (set.size == 1) {
                return listOf(SingleRangeEntry(set.elementAt(0)))
            }

            val rangeList = ArrayList<RangeEntry>()
            val keyList = set.sorted()
            var startId = keyList[0]
            keyList.forEachIndexed { index: Int, id: Int ->
                if (index > 0) {
                    // A run stays open while each id is exactly one more than the previous one,
                    // and duplicates cannot occur because the input is a Set.
                    if (id != keyList[index - 1] + 1) {
                        if (keyList[index - 1] == startId) {
                            rangeList.add(SingleRangeEntry(startId))
                        } else {
                            rangeList.add(StartEndRangeEntry(startId, keyList[index - 1]))
                        }
                        startId = keyList[index]
                    }
                }

                // This runs after the gap check, so a run just opened at the final id is closed as
                // a single entry.
                if (index == keyList.size - 1) {
                    if (keyList[index] == startId) {
                        rangeList.add(SingleRangeEntry(startId))
                    } else {
                        rangeList.add(StartEndRangeEntry(startId, keyList[index]))
                    }
                }
            }

            return rangeList
        }
    }
}
