/*
 * Stand-in for the Maps SDK's MapsInitializer (play-services-maps needs the Play services app,
 * which the Robolectric host lacks). The in-memory map stand-in needs no set-up, so initialising
 * always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        // Always SUCCESS; the real one can return error codes.
        return ConnectionResult.SUCCESS;
    }
}
