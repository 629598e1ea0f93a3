/* Plain stand-in for the android-youtube-player library's UI controller: the call the project makes. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

public interface PlayerUiController {
    void showPlayPauseButton(boolean show);
}
