/* Plain stand-in for the Facebook SDK's MessengerUtils: Messenger counts as installed when its package is on the device. */
package com.facebook.messenger;

import android.content.Context;
import android.content.pm.PackageManager;

public class MessengerUtils {
    public static boolean hasMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.orca", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
