/* Plain stand-in for the Mintegral SDK's factory: called members only. */
package com.mbridge.msdk.out;

public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();
    public static MBridgeSDK getMBridgeSDK() { return SDK; }
}
