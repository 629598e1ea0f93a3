/*
 * Fixed bit offsets and widths for reading fields from a TCF consent string's core segment, plus
 * the field sizes and segment-type values used past that point. Each offset is the previous offset
 * plus the previous size, so the fields sit back to back. For example, CREATED_BIT_OFFSET 6 is 0 +
 * 6, and CMP_ID_OFFSET 78 is 42 + 36. Fields with an offset but no size are single bits.
 */
package com.wellevex.iabtcf.constants

class GdprConstants {
    companion object {
        const val VERSION_BIT_OFFSET = 0
        const val VERSION_BIT_SIZE = 6
        const val CREATED_BIT_OFFSET = 6
        const val CREATED_BIT_SIZE = 36
        const val UPDATED_BIT_OFFSET = 42
        const val UPDATED_BIT_SIZE = 36
        const val CMP_ID_OFFSET = 78
        const val CMP_ID_SIZE = 12
        const val CMP_VERSION_OFFSET = 90
        const val CMP_VERSION_SIZE = 12
        const val CONSENT_SCREEN_OFFSET = 102
        const val CONSENT_SCREEN_SIZE = 6
        const val CONSENT_LANGUAGE_OFFSET = 108
        const val CONSENT_LANGUAGE_SIZE = 12
        const val VENDOR_LIST_VERSION_OFFSET = 120
        const val VENDOR_LIST_VERSION_SIZE = 12
        const val TCF_POLICY_VERSION_OFFSET = 132
        const val TCF_POLICY_VERSION_SIZE = 6
        /**
         * 132 + 6 gives 138; this bit and the one at 139 have no size constant because each is one
         * bit.
         */
        const val IS_SERVICE_SPECIFIC_OFFSET = 138
        const val USE_NON_STANDARD_TEXTS_OFFSET = 139
        const val SPECIAL_FEATURE_OPT_INS_OFFSET = 140
        const val SPECIAL_FEATURE_OPT_INS_SIZE = 12
        const val PURPOSES_CONSENT_OFFSET = 152
        const val PURPOSES_CONSENT_SIZE = 24
        const val PURPOSES_LI_TRANSPARENCY_OFFSET = 176
        const val PURPOSES_LI_TRANSPARENCY_SIZE = 24

        // - Publisher TC
        const val PUB_PURPOSES_LI_TRANSPARENCY_SIZE = 24

        const val PUB_PURPOSE_CONSENT_SIZE = 24
        /**
         * 176 + 24 gives 200; PUBLISHER_CC_OFFSET follows one bit later.
         */
        const val PURPOSE_ONE_TREATMENT_OFFSET = 200
        const val PUBLISHER_CC_OFFSET = 201
        const val PUBLISHER_CC_SIZE = 12
        const val MAX_VENDOR_ID_SIZE = 16
        const val IS_RANGE_ENCODING_SIZE = 1
        /**
         * The country code ends at 201 + 12 = 213; adding the 16-bit max vendor id and the 1-bit
         * range flag gives 213 + 16 + 1 = 230.
         */
        const val VENDOR_CONSENT_OFFSET = 230

        const val SEGMENT_TYPE_SIZE = 3
        const val NUM_CUSTOM_PURPOSES_SIZE = 6
        const val NUM_PUB_RESTRICTIONS_SIZE = 12
        const val NUM_ENTRIES_SIZE = 12
        const val VENDOR_ID_SIZE = 16

        /**
         * These are compared against a field SEGMENT_TYPE_SIZE (3) bits wide, so values 0 to 7 are
         * possible.
         */
        const val SEGMENT_TYPE_CORE = 0
        const val SEGMENT_TYPE_DISCLOSED_VENDOR = 1
        const val SEGMENT_TYPE_PUBLISHER_TC = 3
    }
}
