/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads;

public class AdValue {
    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;
    public AdValue(int precisionType, String currencyCode, long valueMicros) { this.precisionType = precisionType; this.currencyCode = currencyCode; this.valueMicros = valueMicros; }
    public int getPrecisionType() { return precisionType; }
    public String getCurrencyCode() { return currencyCode; }
    public long getValueMicros() { return valueMicros; }
    /** The value each blank test ad earns: 1000 micros USD, estimated. */
    static AdValue test() { return new AdValue(1, "USD", 1000); }
}
