/*
 * Subclasses add the payload. Being Serializable, any field they add must also be serializable or
 * transient.
 */
package com.seltetec.core.geocoder.requests;

import java.io.Serializable;

/**
 * Result of a geocoding request, handed back in the result bundle; carries the caller's key.
 */
public abstract class GeocodingAPIResponse implements Serializable {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
