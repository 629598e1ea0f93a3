/*
 * Static shortcuts over the ImageLoaderManager singleton: init before first use, then load images
 * into views either plainly or cropped to a circle, and release when done.
 */
package com.wellevex.nosdk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.wellevex.imageloader.ImageLoaderManager;
import com.wellevex.imageloader.options.ImageViewShowOptions;
import com.wellevex.imageloader.transform.impl.CircleBitmapTransformation;

public class ImageUtils {

    public static void init(Context context) {
        ImageLoaderManager.INSTANCE.checkInit(context);
    }

    /**
     * Shows errorResId if loading fails and crops the loaded bitmap to a circle before display.
     */
    public static void displayCircleImage(ImageView view, String path, int errorResId) {
        ImageLoaderManager.INSTANCE.show(
                path,
                view,
                new ImageViewShowOptions.Builder()
                        .setErrorResId(errorResId)
                        .setBitmapTransformation(new CircleBitmapTransformation())
                        .build()
        );
    }

    public static void displayImage(ImageView view, String path) {
        ImageLoaderManager.INSTANCE.show(path, view);
    }

    public static void release() {
        ImageLoaderManager.INSTANCE.release();
    }
}
