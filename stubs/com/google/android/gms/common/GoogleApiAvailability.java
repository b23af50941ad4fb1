/*
 * Stand-in for play-services-base's GoogleApiAvailability (it checks for the Play services app,
 * which the Robolectric host lacks). The Play services this program uses are in-memory stand-ins
 * here, so they count as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; the real check can also report Play services as missing, disabled
        // or in need of an update.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }
}
