/*
 * Delivers one page of Facebook friends; nextCursor and hasMore tell the caller whether and where
 * to request the next page.
 */
package com.wellevex.nosdk.callback;

import com.wellevex.nosdk.bean.FacebookUser;

import java.util.List;

public interface SdkQueryFacebookFriendsCallback {
    void onFailure(int errorCode, String errorMessage);

    void onResult(List<FacebookUser> friends, String nextCursor, boolean hasMore);
}
