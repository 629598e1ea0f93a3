/* Plain stand-in for the Mintegral SDK's privacy settings: keeps what it is given; called members only. */
package com.mbridge.msdk.out;

import android.content.Context;

public class MBridgeSDK {
    public int consentStatus = -1;
    public boolean doNotTrack;
    public void setConsentStatus(Context context, int status) { consentStatus = status; }
    public void setDoNotTrackStatus(boolean status) { doNotTrack = status; }
}
