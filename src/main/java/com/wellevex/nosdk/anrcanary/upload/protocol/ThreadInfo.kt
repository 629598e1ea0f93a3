/*
 * Turns nullable thread details into a serializable thread entry, replacing nulls with empty
 * strings or zero.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

class ThreadInfo(threadName: String?,
                 threadPriority: Int?,
                 threadId: Int?,
                 threadState: String?,
                 stackTrace: String?) {

    var name: String = threadName ?: ""
    var crashed: Boolean = false
    var state: String = threadState ?: ""
    /**
     * Only a thread whose id is 1 is marked current, and a null id gives false.
     */
    var current: Boolean = threadId == 1
    var daemon: Boolean = false
    var id: Int = threadId ?: 0
    var priority: Int = threadPriority ?: 0
    var stacktrace: ThreadStackTrace = ThreadStackTrace(stackTrace ?: "")

}
