/*
 * Receives Firebase Cloud Messaging callbacks and hands each one to the app's SDKs. A received
 * message goes first to the push SDK manager, then to the API manager. A refreshed token is passed
 * to the push SDK manager, set as the API manager's AIHelp push token, and sent to AppsFlyer for
 * uninstall tracking.
 */
package com.netease.uno;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wellevex.nosdk.OmniSdkApiManager;
import com.wellevex.push.OmniPushSdkManager;

public class UNOFcmService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        OmniPushSdkManager.INSTANCE.handleOnMessageReceived(this, message);

        // The push SDK manager has already been given the message even if it is null, but the ID
        // and data map are read only from a non-null message.
        if(message != null){
            OmniSdkApiManager.getInstance().handleFcmMessageReceived(message.getMessageId(), message.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        OmniPushSdkManager.INSTANCE.handleOnNewToken(this, token);
        OmniSdkApiManager.getInstance().setAIHelpPushToken(token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }
}
