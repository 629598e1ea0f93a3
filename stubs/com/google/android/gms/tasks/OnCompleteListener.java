/* Stand-in for Play services tasks' completion listener (part of the working Task replacement). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
