/*
 * Stand-in for play-services-location's FusedLocationProviderApi (the fused location provider
 * lives in the Play services app, which the Robolectric host lacks). LocationServices.FusedLocationApi
 * implements it from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Declares only two of the real interface's methods.
 */
public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);

    LocationAvailability getLocationAvailability(GoogleApiClient client);
}
