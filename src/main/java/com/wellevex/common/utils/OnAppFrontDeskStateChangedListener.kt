/*
 * Single-method callback that receives the isFrontDesk flag when that state changes.
 */
package com.wellevex.common.utils

interface OnAppFrontDeskStateChangedListener {
    fun onAppFrontDeskStateChanged(isFrontDesk: Boolean)
}
