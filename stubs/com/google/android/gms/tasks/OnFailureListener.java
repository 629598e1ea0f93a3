/* Stand-in for Play services tasks' failure listener (part of the working Task replacement). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
