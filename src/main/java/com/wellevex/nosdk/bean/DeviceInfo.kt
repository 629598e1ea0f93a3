/*
 * Holds four device identifier strings that default to empty; toString prints all of them.
 */
package com.wellevex.nosdk.bean

class DeviceInfo {
    //UUID
    var udid = ""
    //androidID
    var androidID = ""
    //谷歌ID
    var advertisingID = ""
    //地理位置
    var location = ""

    override fun toString(): String {
        return "DeviceInfo(udid='$udid', androidID='$androidID', advertisingID='$advertisingID', location='$location')"
    }
}
