/*
 * Stand-in for the Maps SDK's BitmapDescriptorFactory (play-services-maps needs the Play services
 * app, which the Robolectric host lacks): makes BitmapDescriptors that keep what they were made
 * from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works without MapsInitializer, whereas the real factory throws until the Maps SDK is
 * initialised.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return BitmapDescriptor.ofResource(resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return BitmapDescriptor.ofBitmap(image);
    }

    public static BitmapDescriptor defaultMarker() {
        return BitmapDescriptor.ofHue(HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return BitmapDescriptor.ofHue(hue);
    }
}
