/*
 * Stand-in for the Maps SDK's CameraUpdate (play-services-maps needs the Play services app, which
 * the Robolectric host lacks): a camera change, worked out against the map's current camera when
 * GoogleMap.moveCamera or animateCamera applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, float density);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition current, float density) {
        return change.apply(current, density);
    }
}
