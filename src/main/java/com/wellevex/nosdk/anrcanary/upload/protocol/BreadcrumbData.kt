/*
 * Holds a breadcrumb's stack text.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

import com.wellevex.nosdk.anrcanary.sliding.SlidingMessageQueue.M

class BreadcrumbData {

    var stack = ""

    constructor(ms: M) {
        val count: Int = ms.c
        val cost: Int = ms.w
        val system: Int = ms.a
        val trace: String = ms.s ?: ""
        // For example, c=3, w=250 and a=1 give "count: 3 cost: 250ms activity: 1" followed by the
        // trace on the next line. A null s leaves that line empty.
        stack = "count: $count cost: ${cost}ms activity: $system\n$trace"
    }

    constructor(stackString: String) {
        stack = stackString
    }

}
