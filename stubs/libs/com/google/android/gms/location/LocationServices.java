// Stand-in for Google Play services' LocationServices (not served / can't run here): the location
// API to build a GoogleApiClient with, and the fused provider that hands on to LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Void> API = new Api<>();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
