// Stand-in for the Google Places SDK type filter (com.google.android.libraries.places.api.model.TypeFilter),
// which is not served.
package com.google.android.libraries.places.api.model;

/**
 * Lacks real CITIES, GEOCODE, REGIONS.
 */
public enum TypeFilter { ESTABLISHMENT, ADDRESS }
