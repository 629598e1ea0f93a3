/*
 * Reports whether initialization succeeded, and on failure gives the failing stage with a message.
 */
package com.wellevex.nosdk.callback;

public interface SdkInitCallback {
    void onSuccess();

    void onFailure(int workStage, String msg);
}
