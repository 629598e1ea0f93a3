/* Plain stand-in for the Google Mobile Ads SDK (AdMob) mediation API: called members only. */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

/** The server settings of one mediation source that an adapter is initialized with. */
public class MediationConfiguration {
    private final Bundle serverParameters;
    public MediationConfiguration(Bundle serverParameters) { this.serverParameters = serverParameters; }
    public Bundle getServerParameters() { return serverParameters; }
}
