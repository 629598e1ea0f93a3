/*
 * Byte multipliers for size units: KB is 1024, and MB is 1048576.
 */
package com.wellevex.imageloader.options

enum class SizeUnit(val valueOfByte: Int) {
    KB(1024), MB(KB.valueOfByte * 1024)
}
