/* Plain stand-in for Play's ReviewInfo (see ReviewManagerFactory). */
package com.google.android.play.core.review;

public final class ReviewInfo {
}
