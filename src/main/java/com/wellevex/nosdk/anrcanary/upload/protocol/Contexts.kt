/*
 * Groups the optional app, OS and device details attached to an event.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

class Contexts {

    var app: AppInfo? = null
    var os: OsInfo? = null
    var device: DeviceInfo? = null

}
