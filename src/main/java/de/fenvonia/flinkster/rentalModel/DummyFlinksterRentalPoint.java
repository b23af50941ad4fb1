/*
 * Placeholder rental point that the factory returns for area or location types it does not map. It
 * fills no fields from the API and reports 0 for both its icon and its return-info resource.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcel;

public class DummyFlinksterRentalPoint extends FlinksterRentalPoint {
    /**
     * Only the implicit base constructor runs, so the rental object list is empty and every other
     * field stays unset.
     */
    public DummyFlinksterRentalPoint()
    {
    }

    protected DummyFlinksterRentalPoint(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getLayerIconRes() {
        return 0;
    }

    @Override
    public int getReturnInfoRes() {
        return 0;
    }

    public static final Creator<DummyFlinksterRentalPoint> CREATOR = new Creator<DummyFlinksterRentalPoint>() {
        @Override
        public DummyFlinksterRentalPoint createFromParcel(Parcel in) {
            return new DummyFlinksterRentalPoint(in);
        }

        @Override
        public DummyFlinksterRentalPoint[] newArray(int size) {
            return new DummyFlinksterRentalPoint[size];
        }
    };
}
