/*
 * Receives the updated User when the personal center changes the user's information.
 */
package com.wellevex.nosdk.callback;

import com.wellevex.nosdk.bean.User;

public interface SdkPersonalCenterCallback {
    void onUserInfoUpdate(User userInfo);
}
