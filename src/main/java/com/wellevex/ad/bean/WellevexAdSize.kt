package com.wellevex.ad.bean

/**
 * A banner size that the engine builds. width and height are in dp; a value of 0 or below is
 * passed through as a layout constant (MATCH_PARENT, WRAP_CONTENT). type 0 is a fixed
 * width×height size, 1 an anchored adaptive banner of the given width; orientation (for type 1)
 * 0 is the current one, 1 landscape, 2 portrait.
 */
class WellevexAdSize @JvmOverloads constructor(
    var width: Int,
    var height: Int,
    var type: Int = 0,
    var orientation: Int = 0
) {
    override fun toString(): String {
        return "WellevexAdSize(width=$width, height=$height, type=$type, orientation=$orientation)"
    }
}
