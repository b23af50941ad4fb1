/*
 * Base for rental points shown on a map: it holds a position, name, provider, area info and the
 * rental objects found there, and leaves the marker icon and return-info text to subclasses.
 * Subclass constructors fill it from an API rental point through genericInit. The Parcel
 * constructor restores the same fields in the order writeToParcel writes them. Two points count as
 * the same when their positions are equal.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.rentalModel.validate.ValidationException;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import timber.log.Timber;

import galrofen.de.broker.model.area.AreaType;
import galrofen.de.broker.model.base.KeyNamePair;
import galrofen.de.broker.model.proposal.RentalObject;
import galrofen.de.broker.model.proposal.RentalPoint;

public abstract class FlinksterRentalPoint implements ILocation, IWithGeoPos, Parcelable {
    protected LatLng geoPos;
    protected String addressString;
    protected String name;

    /**
     * Provider key/name pair; getProviderName and getProviderUid read from it, so it must be set
     * before they are called.
     */
    protected KeyNamePair provider;
    protected FlinksterAreaInfo areaInfo;
    /**
     * The no-arg constructor starts this list empty so genericInit can append to it; in subclasses
     * an empty list selects the not-matched marker.
     */
    protected List<FlinksterRentalObject> rentalObjects;
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is position, address, name, rental objects, provider, area info; the Parcel
        // constructor must read in this same order.
        dest.writeParcelable(geoPos, flags);
        dest.writeString(addressString);
        dest.writeString(name);
        dest.writeTypedList(rentalObjects);
        dest.writeParcelable(provider, flags);
        dest.writeParcelable(areaInfo, flags);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public FlinksterRentalPoint() {
        rentalObjects = new ArrayList<>();
    }
    
    protected FlinksterRentalPoint(Parcel in) {
        geoPos = in.readParcelable(LatLng.class.getClassLoader());
        addressString = in.readString();
        name = in.readString();
        rentalObjects = in.createTypedArrayList(FlinksterRentalObject.CREATOR);
        provider = in.readParcelable(KeyNamePair.class.getClassLoader());
        areaInfo = in.readParcelable(FlinksterAreaInfo.class.getClassLoader());
    }
    
    
    /**
     * Subclasses use this to choose between matched and not-matched marker icons.
     */
    protected Boolean isRentalObjectsEmpty() {
    
        return rentalObjects.isEmpty();
    }
    
    @Override
    public AreaType getAreaType() {
        // areaInfo is set by genericInit or the Parcel constructor; a point built any other way
        // has none to read.
        return areaInfo.getAreaType();
    }
    
    @NonNull
    @Override
    public String getName() {
        return this.name;
    }
    
    @Override
    public @NonNull
    String getProviderName() {
        return this.provider.getName();
    }
    
    @Override
    public String getProviderUid() {
        return this.provider.getUid();
    }
    
    /**
     * Stores the caller's list reference itself, so later changes to that list show here too.
     */
    public void setRentalObjects(List<FlinksterRentalObject> rentalObjects) {
        this.rentalObjects = rentalObjects;
    }
    
    public List<FlinksterRentalObject> getRentalObjects() {
        return rentalObjects;
    }
    

    
    @NonNull
    @Override
    public String getAreaUid() {
        return areaInfo.getAreaUid();
    }
    
    public FlinksterAreaInfo getAreaInfo() {
        return areaInfo;
    }
    
    public abstract int getLayerIconRes();
    
    @Override
    public int includedFillColor() {
        return R.color.polygon_grey_transparent;
    }
    
    @Override
    public int areaStrokeColor() {
        return R.color.colorPrimary;
    }
    
    @NonNull
    @Override
    public LatLng getGeoPos() {
        return geoPos;
    }
    
    /**
     * Fills the fields from the API rental point. If a ValidationException is thrown, it is only
     * logged: the other fields keep their values, and the rental object list may then be only
     * partly filled.
     */
    protected void genericInit(RentalPoint rentalPoint) {
        try {
            // coordinates come as [longitude, latitude]
            List<Double> coordinates = rentalPoint.getLocation().getPosition().getCoordinates();
            // LatLng takes latitude first, so index 1 goes before index 0; for example, [13.4,
            // 52.5] gives latitude 52.5 and longitude 13.4.
            this.geoPos = new LatLng(coordinates.get(1), coordinates.get(0));
            
            this.name = rentalPoint.getLocation().getLocationName();
            this.provider = rentalPoint.getLocation().getProvider();
            this.areaInfo = new FlinksterAreaInfo(rentalPoint.getArea());
            List<RentalObject> rentals = rentalPoint.getRentalObjects();
            if (rentals != null) {
                for (RentalObject rentalObject : rentals) {
                    // Each rental object receives this point's provider, so provider must be
                    // assigned before this loop.
                    this.rentalObjects.add(new FlinksterRentalObject(rentalObject, provider));
                    
                }
            }
            
        } catch (ValidationException e) {
            Timber.w(e);
        }
    }
    
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FlinksterRentalPoint)) {
            return false;
        }
        FlinksterRentalPoint other = (FlinksterRentalPoint) obj;
        // Compares positions only, so two points at the same coordinates are equal even with
        // different names or objects; geoPos must be set.
        return this.getGeoPos().equals(other.getGeoPos());
    }
    
    @Override
    public int hashCode() {
        // Hashes geoPos alone to match equals.
        return new HashCodeBuilder(17, 37).
                append(geoPos).
                build();
    }
}
