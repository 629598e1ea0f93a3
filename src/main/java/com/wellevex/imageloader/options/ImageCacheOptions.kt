/*
 * Holds the memory-cache size, disk-cache size and disk-file retention settings, each paired with
 * its unit, and fills them in through the nested Builder. The Builder creates one instance up
 * front and writes into it directly. build returns that same instance, so setters called after
 * build still change options already handed out.
 */
package com.wellevex.imageloader.options

class ImageCacheOptions private constructor() {

    private var diskCacheFileRetentionTime: Int = 30
    private var diskCacheFileRetentionTimeUnit: TimeUnit = TimeUnit.DAY
    /**
     * Stays 0 unless setDiskCacheSize is called; that setter accepts any value, including zero or
     * negative.
     */
    var maxDiskCacheSize: Long = 0
        private set

    /**
     * Defaults to an eighth of the heap limit counted in KB, matching the KB default of
     * memorySizeUnit; a 268435456-byte heap gives 268435456 / 8192 = 32768.
     */
    var maxMemoryCacheSize: Long = Runtime.getRuntime().maxMemory() / (SizeUnit.KB.valueOfByte * 8)
        private set

    var memorySizeUnit: SizeUnit = SizeUnit.KB
        private set
    var diskSizeUnit: SizeUnit = SizeUnit.MB
        private set

    fun getMaxDiskCacheFileRetentionTime(): Long {
        // Multiplies the stored count by the unit's millsValue; the Int count is widened to Long
        // by that multiplication.
        return diskCacheFileRetentionTime * diskCacheFileRetentionTimeUnit.millsValue
    }

    class Builder {
        private val options = ImageCacheOptions()

        fun setMemoryCacheSize(maxSize: Long, sizeUnit: SizeUnit): Builder {
            if (maxSize <= 0) {
                throw IllegalArgumentException("MemoryCacheSize must > 0!")
            }
            options.maxMemoryCacheSize = maxSize
            options.memorySizeUnit = sizeUnit
            return this
        }

        fun setDiskCacheSize(maxSize: Long, sizeUnit: SizeUnit): Builder {
            options.maxDiskCacheSize = maxSize
            options.diskSizeUnit = sizeUnit
            return this
        }

        fun setDiskCacheFileRetentionTime(time: Int, timeUnit: TimeUnit): Builder {
            if (time <= 0) {
                throw IllegalArgumentException("DiskCacheFIleRetentionTime must > 0!")
            }
            options.diskCacheFileRetentionTime = time
            options.diskCacheFileRetentionTimeUnit = timeUnit
            return this
        }

        fun build(): ImageCacheOptions {
            return options
        }
    }
}
