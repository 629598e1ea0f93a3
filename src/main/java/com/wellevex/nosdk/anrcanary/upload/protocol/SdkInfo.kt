/*
 * Names the reporting library and its version; both stay mutable after construction.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

class SdkInfo(name: String, version: String) {
    var name: String = name
    var version: String = version
}
