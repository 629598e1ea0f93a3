/*
 * Stores the whole stack trace string in the filename field of a single frame.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

class ThreadStackTrackFrame(trace: String) {

    var filename: String = trace

}
