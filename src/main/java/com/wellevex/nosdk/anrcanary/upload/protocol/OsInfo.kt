/*
 * Reports the OS name as Android, with the release and display build strings read from Build.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

import android.os.Build

class OsInfo {
    val name: String = "Android"
    val version: String = Build.VERSION.RELEASE
    val build: String = Build.DISPLAY
}
