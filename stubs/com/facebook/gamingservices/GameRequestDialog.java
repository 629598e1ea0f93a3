/* Plain stand-in for the Facebook SDK's game request dialog: it opens nothing and reports onCancel on the main thread. */
package com.facebook.gamingservices;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public GameRequestDialog(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Shows nothing and ignores the content; a registered callback always gets onCancel, where the
     * SDK opens the request dialog.
     */
    public void show(GameRequestContent content) {
        FacebookCallback<Result> c = callback;
        if (c != null) new Handler(Looper.getMainLooper()).post(c::onCancel);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
