/*
 * Holds a thread's stack as at most one frame, marked as a snapshot.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

class ThreadStackTrace(strace: String) {

    var snapshot = true

    var frames: MutableList<ThreadStackTrackFrame> = ArrayList()

    init {
        // An empty trace leaves frames empty instead of adding a blank frame.
        if (strace.isNotEmpty()) {
            frames.add(ThreadStackTrackFrame(strace))
        }
    }

}
