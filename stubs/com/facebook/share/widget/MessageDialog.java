/* Plain stand-in for the Facebook SDK's message dialog: like ShareDialog, it opens nothing and reports onCancel. */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;

public class MessageDialog extends ShareDialog {
    public MessageDialog(Activity activity) {
        super(activity);
    }

    public MessageDialog(Fragment fragment) {
        super(fragment);
    }
}
