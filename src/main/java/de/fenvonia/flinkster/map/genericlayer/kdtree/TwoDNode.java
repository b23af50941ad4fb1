/*
 * Node of a two-dimensional search tree over geographic points that splits alternately by latitude
 * and longitude. Each node holds a point, an above and a below child and the axis it compares on.
 * The setters reject a child on the same axis, so axes must alternate down the tree. compareTo
 * decides which child a position belongs under, and flipLatitude toggles the axis of a whole
 * subtree, which keeps the alternation valid when that subtree is reattached at a level of the
 * other parity.
 */
package de.fenvonia.flinkster.map.genericlayer.kdtree;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.rentalModel.IWithGeoPos;

/**
 * @param <D> Type of data to store in node, has to have getGeoPos()
 */
public class TwoDNode<D extends IWithGeoPos> {

    public final D point;
    private TwoDNode<D> above; // higher latitude, or right longitude
    private TwoDNode<D> below; // lower due to above
    private boolean isLatitude;

    TwoDNode(D point, Boolean isLat) {
        this.point = point;
        this.isLatitude = isLat;
    }

    public TwoDNode<D> getBelow() { return below; }
    public void setBelow(TwoDNode<D> node) {
        if (node == null) {
            below = null;
        } else if (node.isLatitude() == this.isLatitude()) {
            throw new IllegalArgumentException("Can only set as children nodes " +
                    "whose isLatitude() is different.");
        } else {
            below = node;
        }
    }

    public TwoDNode<D> getAbove() { return above; }
    public void setAbove(TwoDNode<D> node) {
        if (node == null) {
            above = null;
        } else if (node.isLatitude() == this.isLatitude()) {
            throw new IllegalArgumentException("Can only set as children nodes " +
                    "whose isLatitude() is different.");
        } else {
            above = node;
        }
    }

    public TwoDNode<D> getChild(boolean isAbove) { return (isAbove ? getAbove() : getBelow()); }
    public void setChild(TwoDNode<D> node, boolean isAbove) { if(isAbove) setAbove(node); else setBelow(node); }

    public boolean isLatitude() { return isLatitude; }

    /**
     * The new node takes the opposite axis, so setAbove or setBelow of this node always accepts
     * it.
     */
    public TwoDNode<D> construct(D point) {
        return new TwoDNode<>(point, !isLatitude);
    }

    /**
     * Returns 1 when latLng is more than 1e-9 above on this node's split axis. Otherwise it
     * returns 0 when both coordinates lie within 1e-9, and -1 if not.
     */
    public int compareTo(LatLng latLng) {
        // A tie on the split axis with a differing other coordinate falls through to -1, so such a
        // point goes below; e.g. a latitude node at (50, 8) returns -1 for (50, 9).
        if (isLatitude) {
            if ((latLng.latitude - this.point.getGeoPos().latitude)
                    > 1e-09) {
                return 1;
            } else if (Math.abs(latLng.latitude - this.point.getGeoPos().latitude) <= 1e-09
                    && Math.abs(latLng.longitude - this.point.getGeoPos().longitude) <= 1e-09) {
                return 0;
            }
        } else {
            if ((latLng.longitude - this.point.getGeoPos().longitude)
                    > 1e-09) {
                return 1;
            } else if (Math.abs(latLng.longitude - this.point.getGeoPos().longitude) <= 1e-09
                    && Math.abs(latLng.latitude - this.point.getGeoPos().latitude) <= 1e-09) {
                return 0;
            }
        }
        return -1;
    }
    public int compareTo(D point) {
        return compareTo(point.getGeoPos());
    }

    /**
     * Recurses through both children, so every node of the subtree toggles and adjacent levels
     * still differ.
     */
    public void flipLatitude() {
        this.isLatitude = !this.isLatitude;
        if (above != null) above.flipLatitude();
        if (below != null) below.flipLatitude();
    }
}
