/*
 * Rental point for a parking area itself, filled by genericInit or restored from a Parcel by the
 * base constructor.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcel;

import de.melbevan.carsharing.R;

import galrofen.de.broker.model.proposal.RentalPoint;

public class ParkingAreaFlinksterRentalPoint extends FlinksterRentalPoint {

    public ParkingAreaFlinksterRentalPoint(RentalPoint rentalPoint){
        genericInit(rentalPoint);
    }
    
	@Override
	public int getLayerIconRes() {
		// Unlike the other point kinds, this one uses the virtual-station markers: matched when
		// any rental object is present, not matched when the list is empty.
		int res = R.drawable.marker_station_virtual_not_matched;
		if (!isRentalObjectsEmpty()) {
			res = R.drawable.marker_station_virtual_matched;
		}
		return res;
	}
    
    protected ParkingAreaFlinksterRentalPoint(Parcel in) {
        super(in);
    }

    @Override
    public int getReturnInfoRes() {
        // Same parking return text as ParkingAreaFlinksterRentalObject.
        return R.string.return_info_parking;
    }
    
    public static final Creator<ParkingAreaFlinksterRentalPoint> CREATOR = new Creator<ParkingAreaFlinksterRentalPoint>() {
        @Override
        public ParkingAreaFlinksterRentalPoint createFromParcel(Parcel in) {
            return new ParkingAreaFlinksterRentalPoint(in);
        }
        
        @Override
        public ParkingAreaFlinksterRentalPoint[] newArray(int size) {
            return new ParkingAreaFlinksterRentalPoint[size];
        }
    };
}
