/*
 * Stand-in for the Maps SDK's CameraUpdateFactory (play-services-maps needs the Play services app,
 * which the Robolectric host lacks): makes the camera changes the program asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, float density) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, float density) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, float density) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        });
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit into a view of width x height
     * pixels less padding on every side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
            final int height, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, float density) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1.0;
                }
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                double tile = Projection.TILE_SIZE_DP * density;
                double fitX = (width - 2.0 * padding) / ((east - west) * tile);
                double fitY = (height - 2.0 * padding) / ((south - north) * tile);
                double zoom = Math.log(Math.min(fitX, fitY)) / Math.log(2.0);
                if (Double.isNaN(zoom) || zoom > GoogleMap.MAX_ZOOM) {
                    zoom = GoogleMap.MAX_ZOOM;
                }
                LatLng center = Projection.toLatLng((west + east) / 2.0, (north + south) / 2.0);
                // Tilt and bearing carry over from the current camera, whereas the real
                // newLatLngBounds update sets both to 0.
                return new CameraPosition(center, (float) zoom, current.tilt, current.bearing);
            }
        });
    }
}
