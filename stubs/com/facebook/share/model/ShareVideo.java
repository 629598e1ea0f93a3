/* Plain stand-in for the Facebook SDK's ShareVideo (see share.widget.ShareDialog). */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
    /**
     * A public field here; the SDK exposes it through getLocalUrl.
     */
    public final Uri localUrl;

    ShareVideo(Uri localUrl) {
        this.localUrl = localUrl;
    }

    public static final class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}
