/*
 * Plain stand-in for the android-youtube-player library's IFrame options: keeps the origin.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options;

/**
 * Only origin is kept; the library's options carry more.
 */
public final class IFramePlayerOptions {
    public final String origin;

    private IFramePlayerOptions(String origin) {
        this.origin = origin;
    }

    public static final class Builder {
        private String origin = "";

        public Builder origin(String origin) {
            this.origin = origin;
            return this;
        }

        public IFramePlayerOptions build() {
            return new IFramePlayerOptions(origin);
        }
    }
}
