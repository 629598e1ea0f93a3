/* Plain stand-in for the Facebook SDK's ShareVideoContent (see share.widget.ShareDialog). */
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    /**
     * A public field here; the SDK exposes it through getVideo.
     */
    public final ShareVideo video;

    ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    public static final class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
