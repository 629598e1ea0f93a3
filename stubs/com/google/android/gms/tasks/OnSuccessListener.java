/* Stand-in for Play services tasks' success listener (part of the working Task replacement). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
