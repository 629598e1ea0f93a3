package com.wellevex.ad.custom

import com.google.android.gms.ads.AdError

/**
 * Builds AdError values for the custom event loaders. The loaders also rewrap SDK errors under
 * CUSTOM_EVENT_ERROR_DOMAIN, so the domain alone does not show where an error came from.
 */
object AdCustomEventError {
    /**
     * Domain name for custom event errors.
     */
    const val CUSTOM_EVENT_ERROR_DOMAIN = "com.wellevex.ad.custom"

    /**
     * Error code for a missing ad ID.
     */
    const val ERROR_NO_AD_UNIT_ID = 101

    /**
     * Error code for the error when no ad is available yet.
     */
    const val ERROR_AD_NOT_AVAILABLE = 102

    /**
     * Error code for the error when no activity context is provided.
     */
    const val ERROR_NO_ACTIVITY_CONTEXT = 103

    /**
     * Returns an [AdError] object for when no Ad Unit ID is specified.
     */
    fun createCustomEventNoAdIdError(): AdError {
        // Each call returns a new AdError with code 101.
        return AdError(
            ERROR_NO_AD_UNIT_ID,
            "Ad unit id is empty",
            CUSTOM_EVENT_ERROR_DOMAIN
        )
    }

    /**
     * Returns an [AdError] object for when an ad is not yet available to be shown.
     */
    fun createCustomEventAdNotAvailableError(): AdError {
        return AdError(
            ERROR_AD_NOT_AVAILABLE,
            "No ads to show",
            CUSTOM_EVENT_ERROR_DOMAIN
        )
    }

    /**
     * Returns an [AdError] object for when an activity context is not provided by the
     * mediation adapter
     */
    fun createCustomEventNoActivityContextError(): AdError {
        return AdError(
            ERROR_NO_ACTIVITY_CONTEXT,
            "An activity context is required to show the sample ad",
            CUSTOM_EVENT_ERROR_DOMAIN
        )
    }
}
