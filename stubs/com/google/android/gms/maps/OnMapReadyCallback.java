/*
 * Stand-in for the Maps SDK's OnMapReadyCallback (play-services-maps needs the Play services app,
 * which the Robolectric host lacks): receives the GoogleMap of a MapView.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
