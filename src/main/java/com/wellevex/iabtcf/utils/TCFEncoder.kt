/*
 * Converts between raw consent bytes and their Base64 string form. It also wraps decoded bytes in
 * Bits to build a VendorConsent.
 */
package com.wellevex.iabtcf.utils

import android.util.Base64
import com.wellevex.iabtcf.consent.Bits
import com.wellevex.iabtcf.consent.implementation.v2.VendorConsent

class TCFEncoder {
    companion object {
        /**
         * This uses the URL-safe alphabet with no padding or line breaks. Decoding uses the same
         * flags, so strings produced by encode decode back to the same bytes.
         */
        private const val flags = Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE

        @JvmStatic
        fun encode(bits: ByteArray?) : String {
            if (bits == null) {
                // A null input gives an empty string rather than an error.
                return ""
            }
            return Base64.encodeToString(bits, flags)
        }

        @JvmStatic
        fun decodeVendorConsent(str: String) : VendorConsent {
            val byteArray = decode(str)
            return VendorConsent(Bits(byteArray))
        }

        @JvmStatic
        fun decode(str: String) : ByteArray {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, and
            // decodeVendorConsent passes that exception on.
            return Base64.decode(str, flags)
        }
    }
}
