/* Plain stand-in for Play services' LocationSettingsResponse (a met settings check). */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
