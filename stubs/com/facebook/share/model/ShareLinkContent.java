/* Plain stand-in for the Facebook SDK's ShareLinkContent (see share.widget.ShareDialog). */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    /**
     * A public field here; the SDK exposes it through getContentUrl.
     */
    public final Uri contentUrl;

    ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static final class Builder {
        private Uri url;

        public Builder setContentUrl(Uri url) {
            this.url = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(url);
        }
    }
}
