/*
 * Opens the personal center dialog for the signed-in user and hands it the link-channel and
 * switch-account listeners held by this manager. Both show methods log an error and return when
 * the activity is null or no current user is stored. The two-argument form also asks the shown
 * dialog to start linking the given channel. Set the listeners before a show call: each dialog
 * receives them only when it is created.
 */
package com.wellevex.nosdk.manager;

import android.app.Activity;

import com.wellevex.common.utils.LogUtils;
import com.wellevex.nosdk.callback.OnLinkChannelListener;
import com.wellevex.nosdk.callback.OnSwitchAccountListener;
import com.wellevex.nosdk.channel.ChannelType;
import com.wellevex.nosdk.data.AppDataStore;
import com.wellevex.nosdk.view.dialog.PersonalCenterDialog;

public class PersonalCenterManager {
    private OnLinkChannelListener linkChannelListener;
    private OnSwitchAccountListener switchAccountListener;

    public void showPersonalCenter(Activity activity) {
        if (activity == null) {
            LogUtils.e("ShowPersonalCenter error, activity is null.");
            return;
        }
        if (AppDataStore.getInstance().getCurrentUser() == null) {
            LogUtils.e("Please login first!");
            return;
        }
        PersonalCenterDialog dialog = new PersonalCenterDialog(activity);
        dialog.setLinkChannelListener(linkChannelListener);
        dialog.setSwitchAccountListener(switchAccountListener);
        dialog.show();
    }

    public void showPersonalCenter(Activity activity, ChannelType channelType) {
        if (activity == null) {
            LogUtils.e("ShowPersonalCenter error, activity is null.");
            return;
        }
        if (AppDataStore.getInstance().getCurrentUser() == null) {
            LogUtils.e("Please login first!");
            return;
        }
        PersonalCenterDialog dialog = new PersonalCenterDialog(activity);
        dialog.setLinkChannelListener(linkChannelListener);
        dialog.setSwitchAccountListener(switchAccountListener);
        dialog.show();
        // Linking is requested only if show() left the dialog on screen; otherwise the channel
        // type is dropped without a log.
        if (dialog.isShowing()) {
            dialog.requestLinkChannel(channelType);
        }
    }

    public void setLinkChannelListener(OnLinkChannelListener listener) {
        this.linkChannelListener = listener;
    }

    public void setSwitchAccountListener(OnSwitchAccountListener listener) {
        this.switchAccountListener = listener;
    }
}
