/*
 * Stand-in for the Maps SDK's Projection (play-services-maps needs the Play services app, which
 * the Robolectric host lacks): converts between screen pixels of the map view and LatLng with the
 * Web Mercator projection, from the camera target and zoom (the world is 256 dp wide at zoom 0)
 * and the view's size and padding. Tilt and bearing are not taken into account. Before the view
 * has a size, the visible region is all zeros.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_SIZE_DP = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double centerX;
    private final double centerY;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        this.worldSize = TILE_SIZE_DP * density * Math.pow(2.0, camera.zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at -180 degrees. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a Mercator fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(camera.target.longitude) + (point.x - centerX) / worldSize;
        double y = worldY(camera.target.latitude) + (point.y - centerY) / worldSize;
        return toLatLng(x, Math.max(0.0, Math.min(1.0, y)));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        // the nearer copy of the point, east or west
        dx = dx - Math.floor(dx + 0.5);
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(centerX + dx * worldSize),
                (int) Math.round(centerY + dy * worldSize));
    }

    public VisibleRegion getVisibleRegion() {
        if (width <= 0 || height <= 0) {
            LatLng zero = new LatLng(0, 0);
            return new VisibleRegion(zero, zero, zero, zero, new LatLngBounds(zero, zero));
        }
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        double west = farLeft.longitude;
        double east = farRight.longitude;
        if (width >= worldSize) {
            // the whole world is in view
            west = -180.0;
            east = Math.nextDown(180.0);
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, west),
                new LatLng(farLeft.latitude, east));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
