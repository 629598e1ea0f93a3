/*
 * Reports the result of linking the account to another login channel. The error codes split by
 * sign: negative for an unsupported channel or a network failure, positive for a cancelled link or
 * an already linked account.
 */
package com.wellevex.nosdk.callback;

import com.wellevex.nosdk.bean.ChannelLoginData;
import com.wellevex.nosdk.bean.ChannelUserInfo;

import java.util.Map;

public interface OnLinkChannelListener {

    int ERROR_CHANNEL_NOT_SUPPORT_LINK = -1;
    int ERROR_NETWORK = -2;

    int ERROR_LINK_CANCEL = 1;
    int ERROR_LINK_ACCOUNT_HAD_EXIST = 2;

    void onSuccess(int opChannel, Map<Integer, ChannelUserInfo> linkedInfos, ChannelLoginData loginData);

    void onFailure(int opChannel, int errorCode, String errorMessage);
}
