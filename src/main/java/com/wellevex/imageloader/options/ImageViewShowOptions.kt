/*
 * Display options for an image view: an error resource id and an optional bitmap transformation.
 * The Builder keeps its own copies and creates a fresh instance on each build call, so later
 * builder changes never alter options already built.
 */
package com.wellevex.imageloader.options

import com.wellevex.imageloader.transform.BitmapTransformation

class ImageViewShowOptions private constructor() {
    /**
     * Stays 0 unless the builder's setErrorResId was called.
     */
    var errorResId: Int = 0; private set
    /**
     * Null when no transformation was given to the builder.
     */
    var bitmapTransformation: BitmapTransformation? = null; private set

    class Builder {
        private var errorResId: Int = 0
        private var bitmapTransformation: BitmapTransformation? = null

        fun setErrorResId(errorResId: Int): Builder {
            this.errorResId = errorResId
            return this
        }

        fun setBitmapTransformation(bitmapTransformation: BitmapTransformation): Builder {
            this.bitmapTransformation = bitmapTransformation
            return this
        }

        fun build(): ImageViewShowOptions {
            val options = ImageViewShowOptions()
            options.errorResId = errorResId
            options.bitmapTransformation = bitmapTransformation
            return options
        }
    }
}
