/* Plain stand-in for the Facebook SDK's SharePhoto (see share.widget.ShareDialog). */
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    /**
     * A public field here; the SDK exposes it through getBitmap.
     */
    public final Bitmap bitmap;

    SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
