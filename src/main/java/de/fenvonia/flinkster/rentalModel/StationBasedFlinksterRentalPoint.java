/*
 * Rental point for station areas, filled from the API by genericInit or restored from a Parcel
 * through the base constructor.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcel;

import de.melbevan.carsharing.R;

import galrofen.de.broker.model.proposal.RentalPoint;

public class StationBasedFlinksterRentalPoint extends FlinksterRentalPoint {

	public StationBasedFlinksterRentalPoint(RentalPoint rentalPoint) {
        genericInit(rentalPoint);
	}

    @Override
    public int getLayerIconRes() {
        // Shows the matched car marker when the station holds any rental object, and the
        // not-matched marker otherwise.
        int res = R.drawable.marker_car_not_matched;
        if (!isRentalObjectsEmpty()) {
            res = R.drawable.marker_car_matched;
        }
        return res;
    }

    protected StationBasedFlinksterRentalPoint(Parcel in) {
        super(in);
    }

    @Override
    public int getReturnInfoRes() {
        // Station return text; the marker choice above matches the free-floating kind, so this
        // text is what tells the two apart.
        return R.string.return_info_station;
    }
    
    public static final Creator<StationBasedFlinksterRentalPoint> CREATOR = new Creator<StationBasedFlinksterRentalPoint>() {
        @Override
        public StationBasedFlinksterRentalPoint createFromParcel(Parcel in) {
            return new StationBasedFlinksterRentalPoint(in);
        }
        
        @Override
        public StationBasedFlinksterRentalPoint[] newArray(int size) {
            return new StationBasedFlinksterRentalPoint[size];
        }
    };
}
