/*
 * Reports word-filter data when initialization completes and on each later change.
 */
package com.wellevex.nosdk.callback

interface OnWordFilterListener {
    fun onInitCompleted(data: String)
    fun onDataChanged(dataType: Int, optionType: Int, data: String)
}
