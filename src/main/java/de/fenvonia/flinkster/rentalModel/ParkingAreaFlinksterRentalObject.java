/*
 * Rental point for a single rental object inside a parking area, shown with the car marker and the
 * parking return text. Its fields come from genericInit or, when restored from a Parcel, from the
 * base constructor.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcel;

import de.melbevan.carsharing.R;

import galrofen.de.broker.model.proposal.RentalPoint;

public class ParkingAreaFlinksterRentalObject extends FlinksterRentalPoint {

    @Override
    public int getLayerIconRes() {
        // Uses the matched car marker once the point holds any rental object, and the not-matched
        // one otherwise.
        int res = R.drawable.marker_car_not_matched;
        if (!isRentalObjectsEmpty()) {
            res = R.drawable.marker_car_matched;
        }
        return res;
    }


    public ParkingAreaFlinksterRentalObject(RentalPoint rentalPoint) {
        genericInit(rentalPoint);
    }
    
    protected ParkingAreaFlinksterRentalObject(Parcel in) {
        super(in);
    }

    @Override
    public int getReturnInfoRes() {
        // Shares the parking return text with ParkingAreaFlinksterRentalPoint.
        return R.string.return_info_parking;
    }
    
    public static final Creator<ParkingAreaFlinksterRentalObject> CREATOR = new Creator<ParkingAreaFlinksterRentalObject>() {
        @Override
        public ParkingAreaFlinksterRentalObject createFromParcel(Parcel in) {
            return new ParkingAreaFlinksterRentalObject(in);
        }
        
        @Override
        public ParkingAreaFlinksterRentalObject[] newArray(int size) {
            return new ParkingAreaFlinksterRentalObject[size];
        }
    };
}
