/*
 * Holds the app name used to set up the meeting integration.
 */
package com.wellevex.game.googlemeeting.bean

class InitParam {
    var appName: String = ""
}
