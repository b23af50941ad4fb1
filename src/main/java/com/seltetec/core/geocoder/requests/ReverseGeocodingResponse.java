/*
 * Wraps the one Address found for a position.
 */
package com.seltetec.core.geocoder.requests;

import android.location.Address;

/**
 * The address found for a position. The result only travels inside the process (ResultReceiver
 * and local broadcast), so the Parcelable Address is kept by reference.
 */
public class ReverseGeocodingResponse extends GeocodingAPIResponse {
    /**
     * As a transient field, the address is skipped by Java serialization, so a copy made that way
     * holds null.
     */
    private final transient Address address;

    public ReverseGeocodingResponse(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }
}
