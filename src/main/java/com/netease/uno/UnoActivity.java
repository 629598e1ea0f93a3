package com.netease.uno;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevex.nosdk.OmniSdkApiManager;
import com.wellevex.push.OmniPushSdkManager;

/**
 * The game's launcher activity: the engine's activity, handing the activity hooks to their owners
 * (the SDK's deep links, web store auth and open-app data, the push notification tap, and the
 * Google Play purchase flow's result).
 */
public class UnoActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OmniSdkApiManager.getInstance().onCreate(this);
        OmniPushSdkManager.INSTANCE.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OmniSdkApiManager.getInstance().onNewIntent(intent);
        OmniPushSdkManager.INSTANCE.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (GooglePayUtil.sInst != null && GooglePayUtil.sInst.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
