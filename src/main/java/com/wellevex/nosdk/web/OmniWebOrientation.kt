package com.wellevex.nosdk.web

/**
 * Define the orientation when open web page
 */
enum class OmniWebOrientation(var orientation: Int) {
    /**
     * Parcels carry the constant name, so this number does not travel with OmniWebOptions.
     */
    FULL_SENSOR(0),
    SENSOR(1),
    PORTRAIT(2),
    LANDSCAPE(3),
    SENSOR_LANDSCAPE(4),
    SENSOR_PORTRAIT(5),
    NO_SENSOR(6)
}
