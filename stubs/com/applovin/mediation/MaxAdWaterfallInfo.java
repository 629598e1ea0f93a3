/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    String getName();
    String getTestName();
    List<MaxNetworkResponseInfo> getNetworkResponses();
}
