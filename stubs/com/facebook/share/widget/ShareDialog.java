/*
 * Plain stand-in for the Facebook SDK's share dialog (sharing is not rebuilt): it opens nothing
 * and the registered callback hears, on the main thread, that the user closed it (onCancel).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        FacebookCallback<Sharer.Result> c = callback;
        if (c != null) new Handler(Looper.getMainLooper()).post(c::onCancel);
    }
}
