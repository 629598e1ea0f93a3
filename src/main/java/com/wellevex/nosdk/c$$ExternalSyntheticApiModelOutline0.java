/*
 * Static helpers that each forward their arguments to a single platform or library call and return
 * its result unchanged; the two no-op methods do nothing.
 */
package com.wellevex.nosdk;

import android.database.sqlite.SQLiteDatabase;
import android.view.WindowInsets;

import com.wellevex.common.tool.DelegateFragment;
import com.netease.tools.PermissionProvider;
import com.unity3d.services.ads.adunit.AdUnitRelativeLayout;
import com.unity3d.services.ads.video.VideoPlayerView;

import java.nio.file.InvalidPathException;

public final class c$$ExternalSyntheticApiModelOutline0 {
    public static void noOp() {
    }

    public static void noOpAlt() {
    }

    /**
     * SQLiteDatabase.OpenParams exists only from Android API 27, so callers must check the
     * platform level before using this.
     */
    public static SQLiteDatabase.OpenParams.Builder newOpenParamsBuilder() {
        return new SQLiteDatabase.OpenParams.Builder();
    }

    /**
     * getRootWindowInsets is a View method from API 23 and returns null while the view is not
     * attached to a window.
     */
    public static WindowInsets getRootWindowInsets(AdUnitRelativeLayout adUnitRelativeLayout) {
        return adUnitRelativeLayout.getRootWindowInsets();
    }

    /**
     * Only creates the exception; the caller decides whether to throw it.
     */
    public static InvalidPathException newInvalidPathException(String str, String str2) {
        return new InvalidPathException(str, str2);
    }

    public static void requestFragmentPermissions(DelegateFragment delegateFragment, String[] strArr, int i) {
        delegateFragment.requestPermissions(strArr, i);
    }

    public static void requestProviderPermissions(PermissionProvider permissionProvider, String[] strArr, int i) {
        permissionProvider.requestPermissions(strArr, i);
    }

    public static void setAudioFocusRequest(VideoPlayerView videoPlayerView, int i) {
        videoPlayerView.setAudioFocusRequest(i);
    }
}
