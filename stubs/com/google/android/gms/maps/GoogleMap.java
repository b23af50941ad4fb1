/*
 * Stand-in for the Maps SDK's GoogleMap (play-services-maps needs the Play services app, which the
 * Robolectric host lacks): a map kept in memory. It holds the markers, polygons, camera, padding,
 * map type and listeners the program gives it and draws nothing. Camera moves take effect at once;
 * the camera-change and camera-idle listeners, the end of an animation and the map-loaded callback
 * are called on the main looper, as the real map does after drawing.
 *
 * Additions of the stand-in, for what the real map does when the user taps it: clickMarker,
 * clickMap and clickInfoWindow call the registered listeners the same way; getMarkers and
 * getPolygons list what is on the map.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap implements Marker.Host, Polygon.Host {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** @deprecated as in the Maps SDK; replaced by OnCameraIdleListener. */
    @Deprecated
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private int nextMarkerId;
    private int nextPolygonId;
    private Marker infoWindowMarker;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private final int[] padding = new int[4];
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;

    private boolean cameraEventPending;
    private CancelableCallback pendingAnimation;

    GoogleMap(View view) {
        this.view = view;
    }

    // ---- markers and polygons

    public Marker addMarker(MarkerOptions options) {
        checkMainThread();
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker("m" + nextMarkerId++, options, this);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        checkMainThread();
        Polygon polygon = new Polygon("pg" + nextPolygonId++, options, this);
        polygons.add(polygon);
        return polygon;
    }

    /** Removes every marker and polygon. */
    public void clear() {
        checkMainThread();
        infoWindowMarker = null;
        markers.clear();
        polygons.clear();
    }

    /** Stand-in addition: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in addition: the polygons now on the map, in the order they were added. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    @Override
    public void removeMarker(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
        }
        markers.remove(marker);
    }

    @Override
    public void removePolygon(Polygon polygon) {
        polygons.remove(polygon);
    }

    /**
     * Shows the window of one marker at a time; its view comes from the InfoWindowAdapter, or the
     * marker's title stands for the default window.
     */
    @Override
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window != null || marker.getTitle() != null) {
            infoWindowMarker = marker;
        }
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
        }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return infoWindowMarker == marker;
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        checkMainThread();
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        checkMainThread();
        // durationMs is ignored and the camera jumps to its end position at once, so
        // getCameraPosition never shows the in-between positions that the real map reports during
        // an animation.
        changeCamera(update, callback);
    }

    private void changeCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition next = update.apply(camera, density());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (pendingAnimation != null) {
            CancelableCallback cancelled = pendingAnimation;
            pendingAnimation = null;
            cancelled.onCancel();
        }
        pendingAnimation = callback;
        if (!cameraEventPending) {
            cameraEventPending = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cameraEventPending = false;
                    CancelableCallback finished = pendingAnimation;
                    pendingAnimation = null;
                    if (finished != null) {
                        finished.onFinish();
                    }
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange(camera);
                    }
                    if (cameraIdleListener != null) {
                        cameraIdleListener.onCameraIdle();
                    }
                }
            });
        }
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding.clone(), density());
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is kept only for getProjection, and camera updates are worked out without it,
        // whereas the real map centres the camera target in the padded area and moves its
        // controls.
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    // ---- settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** Needs a location permission, as on a device. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            Context context = view.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(
                        "my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The newest last known location of the GPS, network and fused providers of Android's
     * LocationManager, or null while the my-location layer is off or no location is known.
     */
    @Deprecated
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager =
                (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER}) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (IllegalArgumentException unknownProvider) {
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    // ---- listeners

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Deprecated
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** The in-memory map has nothing to load: the callback follows on the main looper. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    // ---- user input (stand-in additions)

    /**
     * A tap on a marker: the marker-click listener decides; unless it returns true, the map shows
     * the marker's info window and moves the camera to it.
     */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A tap on the map away from markers: closes the open info window and tells the listener. */
    public void clickMap(LatLng point) {
        infoWindowMarker = null;
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A tap on a marker's open info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }
}
