/* Plain stand-in for the Facebook SDK's SharePhotoContent (see share.widget.ShareDialog). */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    /**
     * A public field here; the SDK exposes it through getPhotos.
     */
    public final List<SharePhoto> photos;

    SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
