package com.wellevex.iabtcf.consent

/**
 * The bits of one TC string segment, bit 0 being the highest bit of the first byte. Numbers are
 * written highest bit first; six-bit strings hold one letter per six bits ('A' is 0).
 */
class Bits(bytes: ByteArray?) {
    private val bytes = bytes ?: ByteArray(0)

    fun getBit(index: Int): Boolean = bytes[index / 8].toInt() and (0x80 ushr (index % 8)) != 0

    fun setBit(index: Int) {
        bytes[index / 8] = (bytes[index / 8].toInt() or (0x80 ushr (index % 8))).toByte()
    }

    fun unsetBit(index: Int) {
        bytes[index / 8] = (bytes[index / 8].toInt() and (0x80 ushr (index % 8)).inv()).toByte()
    }

    fun getLong(offset: Int, size: Int): Long {
        var value = 0L
        for (i in 0 until size) value = value shl 1 or if (getBit(offset + i)) 1L else 0L
        return value
    }

    fun getInt(offset: Int, size: Int): Int = getLong(offset, size).toInt()

    fun setLong(offset: Int, size: Int, value: Long) {
        for (i in 0 until size) {
            if (value shr (size - 1 - i) and 1L == 1L) setBit(offset + i) else unsetBit(offset + i)
        }
    }

    fun setInt(offset: Int, size: Int, value: Int) = setLong(offset, size, value.toLong())

    fun getSixBitString(offset: Int, size: Int): String =
        buildString { for (i in 0 until size / 6) append('A' + getInt(offset + i * 6, 6)) }

    fun setSixBitString(offset: Int, size: Int, value: String?) {
        for (i in 0 until size / 6) {
            setInt(offset + i * 6, 6, value?.getOrNull(i)?.uppercaseChar()?.minus('A') ?: 0)
        }
    }

    fun toByteArray(): ByteArray = bytes
}
