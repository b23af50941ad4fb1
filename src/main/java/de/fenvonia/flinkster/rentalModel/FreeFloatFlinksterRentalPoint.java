/*
 * Rental point for operation areas, filled from the API through genericInit or restored from a
 * Parcel by the base constructor.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcel;

import de.melbevan.carsharing.R;

import galrofen.de.broker.model.proposal.RentalPoint;

public class FreeFloatFlinksterRentalPoint extends FlinksterRentalPoint {
    
    public FreeFloatFlinksterRentalPoint(RentalPoint rentalPoint) {
        genericInit(rentalPoint);
    }
    
    
    @Override
    public int getLayerIconRes() {
        // Starts with the not-matched car marker and switches to the matched one when the point
        // holds at least one rental object.
        int res = R.drawable.marker_car_not_matched;
        if (!isRentalObjectsEmpty()) {
            res = R.drawable.marker_car_matched;
        }
        return res;
    }
    
    protected FreeFloatFlinksterRentalPoint(Parcel in) {
        super(in);
    }
    
    @Override
    public int getReturnInfoRes() {
        return R.string.return_info_freefloat;
    }
    
    /**
     * Restoring from a Parcel goes through the base constructor, so the field order is the one
     * FlinksterRentalPoint writes.
     */
    public static final Creator<FreeFloatFlinksterRentalPoint> CREATOR = new Creator<FreeFloatFlinksterRentalPoint>() {
        @Override
        public FreeFloatFlinksterRentalPoint createFromParcel(Parcel in) {
            return new FreeFloatFlinksterRentalPoint(in);
        }
        
        @Override
        public FreeFloatFlinksterRentalPoint[] newArray(int size) {
            return new FreeFloatFlinksterRentalPoint[size];
        }
    };
}
