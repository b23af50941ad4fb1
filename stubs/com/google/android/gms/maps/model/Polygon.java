/*
 * Stand-in for the Maps SDK's Polygon (play-services-maps needs the Play services app, which the
 * Robolectric host lacks): a polygon kept in memory by the GoogleMap stand-in that added it, with
 * a copy of the outline, holes and colours of its options; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only visibility can change after adding; the real Polygon also has setters for points, holes,
 * colours, stroke width, z-index and a tag.
 */
public final class Polygon {
    /** The map that holds a polygon; the GoogleMap stand-in implements it. */
    public interface Host {
        void removePolygon(Polygon polygon);
    }

    private final String id;
    private final Host host;
    private final List<LatLng> points;
    private final List<List<LatLng>> holes = new ArrayList<>();
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;
    private boolean visible;

    public Polygon(String id, PolygonOptions options, Host host) {
        this.id = id;
        this.host = host;
        this.points = new ArrayList<>(options.getPoints());
        for (List<LatLng> hole : options.getHoles()) {
            holes.add(new ArrayList<>(hole));
        }
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.strokeWidth = options.getStrokeWidth();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        host.removePolygon(this);
    }

    @Override
    public String toString() {
        return "Polygon{id=" + id + ", points=" + points.size() + ", holes=" + holes.size() + "}";
    }
}
