/*
 * Tells PermissionProvider whether the app may post notifications, as the system's notification
 * settings for this app say.
 */
package com.netease.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationsUtils {
    public static boolean isNotificationEnabled(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }
}
