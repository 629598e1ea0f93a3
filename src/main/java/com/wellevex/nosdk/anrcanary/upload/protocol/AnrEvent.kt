/*
 * Top-level ANR report that fastjson serializes. id is written under the event_id key, and the
 * other properties keep their own names. Nullable parts stay null until a caller fills them.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

import com.alibaba.fastjson.annotation.JSONField

class AnrEvent {
    @JSONField(name = "event_id")
    var id: String = ""
    var timestamp: String = ""
    var message: Message? = null
    var release: String = ""
    var environment: String = ""
    var user: User? = null
    var contexts: Contexts? = null
    var tags: Map<String, String>? = null
    var breadcrumbs: List<Breadcrumb>? = null
    var threads: ListValues<ThreadInfo>? = null
    var platform: String = "java"
    var fingerprint: List<String>? = null
    var sdk: SdkInfo? = null

}
