/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxReward;

final class TestReward implements MaxReward {
    static final TestReward REWARD = new TestReward();
    public String getLabel() { return "coins"; }
    public int getAmount() { return 10; }
}
