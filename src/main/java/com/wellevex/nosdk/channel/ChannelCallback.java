/*
 * Callback through which a caller receives the ChannelType that was chosen.
 */
package com.wellevex.nosdk.channel;

public interface ChannelCallback {

    void onChannelSelected(ChannelType channelType);
}
