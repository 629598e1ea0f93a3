/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    RewardItem TEST = new RewardItem() {
        public String getType() { return "coins"; }
        public int getAmount() { return 10; }
    };
    String getType();
    int getAmount();
}
