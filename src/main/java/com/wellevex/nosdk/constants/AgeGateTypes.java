/*
 * Integer codes for age-gate types; AgeInfoCompatible sets TYPE_ADULT or TYPE_UNDER_AGE on an
 * AgeGateItem from its adult flag.
 */
package com.wellevex.nosdk.constants;

public class AgeGateTypes {
    public static final int TYPE_ADULT = 2; //成年人
    public static final int TYPE_UNDER_AGE = 1; //未成年人
    public static final int TYPE_PREPARE_ADULT = 3;
    public static final int TYPE_UNKNOWN = -1;
}
