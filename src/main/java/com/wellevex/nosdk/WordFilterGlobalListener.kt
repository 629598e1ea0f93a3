/*
 * Bridges the word filter library's global listener to the SDK's own listener, forwarding data
 * changes with their type codes and init completion unchanged.
 */
package com.wellevex.nosdk

import com.wellevex.nosdk.callback.OnWordFilterListener
import com.wellevex.wordfilter.listener.OnGlobalListener

class WordFilterGlobalListener(private val listener: OnWordFilterListener) : OnGlobalListener {
    override fun onDataChanged(dataType: Int, optionType: Int, data: String) =
        listener.onDataChanged(dataType, optionType, data)

    override fun onInitCompleted(data: String) = listener.onInitCompleted(data)
}
