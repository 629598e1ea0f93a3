/*
 * Turns a set of 1-based ids into a bit string of '0' and '1' characters, where position i stands
 * for id i + 1.
 */
package com.wellevex.iabtcf.utils

import java.util.Collections

class BinaryStringUtils {
    companion object {
        @JvmStatic
        fun transSetToBinaryString(set: Set<Int>) : String  {
            // The empty case returns early because Collections.max throws on an empty collection.
            if (set.isEmpty()) {
                return ""
            }
            val maxId = Collections.max(set)
            return transSetToBinaryString(maxId, set)
        }

        @JvmStatic
        fun transSetToBinaryString(maxId: Int, set: Set<Int>) : String {
            val sb = StringBuilder()
            // With maxId 4 and set {1, 3}, the result is "1010". Ids below 1 or above maxId never
            // appear.
            for (i in 0 until maxId) {
                if (set.contains(i + 1)) {
                    sb.append(1)
                } else {
                    sb.append(0)
                }
            }
            return sb.toString()
        }
    }
}
