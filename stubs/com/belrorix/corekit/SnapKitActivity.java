/* Plain stand-in for the login kit's redirect activity: it grants the pending token grant (see loginkit.SnapLogin) and closes. */
package com.belrorix.corekit;

import android.app.Activity;
import android.os.Bundle;

import com.belrorix.loginkit.SnapLoginProvider;

public class SnapKitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SnapLoginProvider.get(this).onTokenGranted();
        finish();
    }
}
