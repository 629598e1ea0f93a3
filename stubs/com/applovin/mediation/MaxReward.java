/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();
    int getAmount();
}
