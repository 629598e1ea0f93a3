/*
 * Player details; the player object is untyped and null until assigned.
 */
package com.wellevex.nosdk.bean

class GooglePlayGamesPlayerInfo {
    var player: Any? = null
    var playerId = ""
    var displayName = ""
}
