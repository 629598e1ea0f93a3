/* Plain stand-in for Play Games' Player: the device's test player (see PlayGames). */
package com.google.android.gms.games;

public final class Player {
    public String getPlayerId() {
        return "g01234567890123456789";
    }

    public String getDisplayName() {
        return "Tester";
    }
}
