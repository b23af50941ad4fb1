// Stand-in for the Google Places SDK entry point (com.google.android.libraries.places.api.Places),
// which is not served. The place search of this stand-in runs on android.location.Geocoder and needs no key.
package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * initialize ignores both arguments, key included.
 */
public final class Places {

    private Places() {
    }

    /** Nothing to set up: the Geocoder-based autocomplete needs no key. */
    public static void initialize(Context context, String key) {
    }
}
