/*
 * Wraps a freefloat proposal together with a distance to the search point that callers set. That
 * distance drives the natural order: compareTo sorts proposals ascending by it. Equality and the
 * hash code both go through getValue(), so they agree with each other. They look at a different
 * property than compareTo, so two proposals can be unequal and still compare as 0.
 */
package de.fenvonia.flinkster.api.hal3.model.freefloat.proposal;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Stores the encapsulated JSON-Value-Objects that are the response from the freefloat requests.
 */
public class FreefloatRawProposal   implements Serializable, Comparable {
    /**
     * Defaults to 0.0 until setDistanceToSearchPoint is called, so unset proposals sort ahead of
     * any positive distance.
     */
    private double distanceToSearchPoint;

    public LatLng getGeoPos() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FreefloatRawProposal)) {
            return false;
        }
        FreefloatRawProposal rhs = ((FreefloatRawProposal) o);
        return new EqualsBuilder().append(getValue(), rhs.getValue()).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same getValue() that equals compares, with fixed seeds 11 and 43, so equal
        // proposals hash alike.
        return new HashCodeBuilder(11, 43).append(getValue()).toHashCode();
    }

    public double getDistanceToSearchPoint() {
        return distanceToSearchPoint;
    }

    public Location getLocation() {
        return null;
    }

    public void setDistanceToSearchPoint(double distanceToSearchPoint) {
        this.distanceToSearchPoint = distanceToSearchPoint;
    }

    public Value getValue() {
        return null;
    }

    /**
     * Ascending by distance. Distances are compared exactly as doubles, so only equal distances
     * give 0.
     */
    @Override
    public int compareTo(Object obj) {
        // The cast throws ClassCastException when obj is not a FreefloatRawProposal.
        return Double.compare(this.getDistanceToSearchPoint(),
                ((FreefloatRawProposal) obj).getDistanceToSearchPoint());
    }
}
