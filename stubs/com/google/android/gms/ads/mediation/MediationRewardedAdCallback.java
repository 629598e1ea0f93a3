/* Plain stand-in for the Google Mobile Ads SDK (AdMob) mediation API: called members only. */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onUserEarnedReward(RewardItem item);
}
