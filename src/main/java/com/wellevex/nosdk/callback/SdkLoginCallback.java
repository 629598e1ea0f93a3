/*
 * Receives the User after a successful login, or a result code and message on failure.
 */
package com.wellevex.nosdk.callback;

import com.wellevex.nosdk.bean.User;

public interface SdkLoginCallback {
    void onSuccess(User user);

    void onFailure(int resultCode, String message);

}
