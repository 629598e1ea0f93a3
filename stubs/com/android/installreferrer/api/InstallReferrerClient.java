/*
 * Plain stand-in for the Play install referrer client (the Play Store is not rebuilt): the app
 * counts as an organic Play install that began when the package was first installed.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    public interface InstallReferrerResponse {
        int SERVICE_DISCONNECTED = -1, OK = 0, SERVICE_UNAVAILABLE = 1, FEATURE_NOT_SUPPORTED = 2, DEVELOPER_ERROR = 3;
    }

    private final Context context;

    InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        // This always reports OK on the main thread without binding to any service, so
        // onInstallReferrerServiceDisconnected is never called here.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK));
    }

    public ReferrerDetails getInstallReferrer() {
        long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            installed = System.currentTimeMillis();
        }
        return new ReferrerDetails("utm_source=google-play&utm_medium=organic", installed / 1000);
    }

    public void endConnection() {
    }
}
