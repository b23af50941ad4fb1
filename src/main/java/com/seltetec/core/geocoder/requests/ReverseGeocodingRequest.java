/*
 * Coordinates and receiver are fixed at construction, but the key is set separately, so getKey
 * returns null until setKey runs.
 */
package com.seltetec.core.geocoder.requests;

import android.os.ResultReceiver;

/**
 * One reverse geocoding job: the position to look up and where the result goes.
 */
public class ReverseGeocodingRequest {
    private final long requestID;
    private final double latitude;
    private final double longitude;
    private final ResultReceiver resultReceiver;
    /**
     * The only field that can change after construction, so the key can be attached once the
     * request is built.
     */
    private String key;

    public ReverseGeocodingRequest(long requestID, double latitude, double longitude, ResultReceiver resultReceiver) {
        this.requestID = requestID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.resultReceiver = resultReceiver;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public ResultReceiver getResultReceiver() {
        return resultReceiver;
    }
}
