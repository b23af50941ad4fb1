// Stand-in for the Google Places SDK place model (com.google.android.libraries.places.api.model.Place),
// which is not served. Holds the fields that the autocomplete screen was asked for; the others are null.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A plain class with a public constructor; the real Place is abstract.
 */
public class Place {

    /** The place fields that an autocomplete request can ask for. */
    public enum Field { ID, NAME, LAT_LNG, ADDRESS }

    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
