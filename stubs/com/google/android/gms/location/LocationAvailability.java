/*
 * Stand-in for play-services-location's LocationAvailability (the fused location provider lives
 * in the Play services app, which the Robolectric host lacks): whether a device location is known.
 */
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return "LocationAvailability[isLocationAvailable: " + available + "]";
    }
}
