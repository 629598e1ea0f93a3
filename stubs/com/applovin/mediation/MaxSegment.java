/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation;

import java.util.List;

public class MaxSegment {
    public final int key;
    public final List<Integer> values;
    public MaxSegment(int key, List<Integer> values) { this.key = key; this.values = values; }
}
