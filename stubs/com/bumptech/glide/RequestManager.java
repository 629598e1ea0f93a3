/*
 * Working replacement for Glide's RequestManager (see Glide.java): starts the requests this
 * project makes. asGif() shows a GIF's first frame as a still image.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

public final class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<Drawable>(context, false).load(url);
    }

    /** A drawable of the app's resources. */
    public RequestBuilder<Drawable> load(Integer resId) {
        return new RequestBuilder<Drawable>(context, false).load(resId);
    }

    public RequestBuilder<Drawable> asGif() {
        return new RequestBuilder<>(context, false);
    }

    public RequestBuilder<File> downloadOnly() {
        return new RequestBuilder<>(context, true);
    }
}
