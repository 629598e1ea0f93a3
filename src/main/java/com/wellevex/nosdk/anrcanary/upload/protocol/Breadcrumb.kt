/*
 * Pairs a category with stack text. The text comes either from a queue entry M, whose t becomes
 * the category, or from a string passed in directly.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

import com.wellevex.nosdk.anrcanary.sliding.SlidingMessageQueue.M

class Breadcrumb {

    var category = ""

    var data: BreadcrumbData

    constructor(ms: M) {
        category = ms.t
        data = BreadcrumbData(ms)
    }

    constructor(category: String, stackString: String) {
        this.category = category
        data = BreadcrumbData(stackString)
    }

}
