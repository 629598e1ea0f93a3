/* Plain stand-in for Facebook Audience Network's bidder token: a fixed-format test token; called members only. */
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) { return "test-bidder-token-" + context.getPackageName(); }
}
