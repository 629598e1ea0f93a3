/*
 * Reports the outcome of a Facebook share or friend request. Each callback carries one of the
 * TYPE_ constants, so one listener can serve several share kinds. DataKey names the entries of the
 * success map.
 */
package com.wellevex.nosdk.callback;

import java.util.Map;

public interface OnFacebookShareListener {

    int TYPE_SHARE_IMAGE = 0;
    int TYPE_SHARE_VIDEO = 1;
    int TYPE_SHARE_LINK = 2;
    int TYPE_SEND_FRIEND_REQUEST = 3;
    int TYPE_SHARE_MESSENGER_LINK = 4;
    int TYPE_SHARE_MESSENGER_LINK_THROUGH_SYSTEM = 5;

    void onSuccess(int shareType, Map<String, Object> data);

    void onCancel(int shareType);

    void onError(int shareType, String errorMessage);

    interface DataKey {
        String POST_ID = "post_id";
        String REQUEST_ID = "request_id";
        String REQUEST_RECIPIENTS = "request_recipients";
    }
}
