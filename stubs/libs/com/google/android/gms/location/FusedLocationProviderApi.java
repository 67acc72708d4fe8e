// Stand-in for Google Play services' FusedLocationProviderApi (not served / can't run here): hands
// on to the platform's LocationManager (GPS only for high accuracy). Without the location
// permission there is no last fix and no updates, as the caller asks again once it is granted.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Without location permission this gives null, whereas the Play services method throws
     * SecurityException; here the newest fix from any enabled provider stands in for a fused one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        try {
            LocationManager lm = manager(client);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * Returns nothing, unlike the Play services method's PendingResult, and a missing permission
     * is swallowed rather than thrown.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        try {
            LocationManager lm = manager(client);
            for (String provider : lm.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)
                        || (LocationManager.GPS_PROVIDER.equals(provider) && request.priority != LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                    continue;
                }
                lm.requestLocationUpdates(provider, request.interval, 0f, platformListener, Looper.getMainLooper());
            }
            listeners.put(listener, platformListener);
        } catch (SecurityException e) {
            // no permission yet: no updates
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            manager(client).removeUpdates(platformListener);
        }
    }
}
