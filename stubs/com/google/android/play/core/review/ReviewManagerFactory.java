/* Plain stand-in for Play's in-app review (the Play Store is not rebuilt): a review flow shows nothing and completes, as Play's does when no review card is due. */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
