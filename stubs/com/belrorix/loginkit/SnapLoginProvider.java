/* Plain stand-in for the login kit's SnapLoginProvider: one SnapLogin per process (see SnapLogin). */
package com.belrorix.loginkit;

import android.content.Context;

public class SnapLoginProvider {
    private static SnapLogin instance;

    public static synchronized SnapLogin get(Context context) {
        if (instance == null) instance = new SnapLogin(context);
        return instance;
    }
}
