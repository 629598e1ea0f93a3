/*
 * Working replacement for Glide (com.github.bumptech.glide:glide), called members only: a request
 * downloads its URL once into the app's cache, decodes it with BitmapFactory and sets it into an
 * ImageView on the main thread; downloadOnly().submit() hands back the cached file.
 */
package com.bumptech.glide;

import android.content.Context;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context.getApplicationContext());
    }
}
