/*
 * Holds an event's message in formatted and plain form, plus optional parameters.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

class Message {

    var formatted: String = ""
    var message: String = ""
    var params: List<String>? = null

}
