/*
 * Stand-in for play-services-location's LocationServices (the fused location provider lives in the
 * Play services app, which the Robolectric host lacks). FusedLocationApi answers from Android's
 * LocationManager: the last location is the newest last known location of the GPS, network and
 * fused providers, and a location is available when there is one. Both need a connected client,
 * and a location permission as on a device.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return lastKnownLocation(client);
        }

        @Override
        public LocationAvailability getLocationAvailability(GoogleApiClient client) {
            // Any last known location counts, however old, whereas the real provider reports a
            // location as available only when it is reasonably up to date.
            return new LocationAvailability(lastKnownLocation(client) != null);
        }
    };

    private static final String[] PROVIDERS = {
        LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER
    };

    private LocationServices() {
    }

    private static Location lastKnownLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager manager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (IllegalArgumentException unknownProvider) {
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
