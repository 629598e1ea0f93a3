package com.wellevex.nosdk.anrcanary.upload.protocol

import com.wellevex.nosdk.anrcanary.sliding.SlidingMessageQueue.MessageInfo

class BreadcrumbData {

    var stack = ""

    constructor(ms: MessageInfo) {
        val count: Int = ms.count
        val cost: Int = ms.cost
        val system: Int = ms.system
        val trace: String = ms.stackTrace ?: ""
        // count 3, cost 120, system 0 gives "count: 3 cost: 120ms activity: 0", then the trace on
        // a new line.
        stack = "count: $count cost: ${cost}ms activity: $system\n$trace"
    }

    constructor(stackString: String) {
        stack = stackString
    }

}
