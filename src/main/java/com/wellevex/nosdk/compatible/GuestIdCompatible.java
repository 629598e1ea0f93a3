/*
 * Lets the game store a guest id in AppDataStore and register a guest-id listener, kept in a
 * static field wrapped in MainThreadCreateGuestIdListener.
 */
package com.wellevex.nosdk.compatible;

import android.text.TextUtils;

import com.wellevex.common.utils.LogUtils;
import com.wellevex.nosdk.callback.OnCreateGuestIdListener;
import com.wellevex.nosdk.callback.game.MainThreadCreateGuestIdListener;
import com.wellevex.nosdk.data.AppDataStore;

public class GuestIdCompatible {

    /**
     * Null until setOnCreateGuestIdListener runs; each call replaces the previous wrapper.
     */
    public static OnCreateGuestIdListener onCreateGuestIdListener;

    public static void setGuestId(String guestId) {
        // Empty ids are rejected, so a stored guest id is not overwritten with nothing.
        if (TextUtils.isEmpty(guestId)) {
            LogUtils.e("GuestIdCompatible#setGuestId 游客id不能为空");
            return;
        }
        AppDataStore.getInstance().setGuestId(guestId);
    }

    public static void setOnCreateGuestIdListener(OnCreateGuestIdListener listener) {
        onCreateGuestIdListener = new MainThreadCreateGuestIdListener(listener);
    }

}
