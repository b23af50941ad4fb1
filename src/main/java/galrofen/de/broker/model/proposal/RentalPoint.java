/*
 * Groups a location, an area and the rental objects available there, filled by Gson from JSON and
 * passed between components as a Parcel. The Parcel constructor reads location, area, then the
 * rentalObjects list, mirroring writeToParcel; both must change together.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RentalPoint implements Parcelable {

    @SerializedName("location")
    @Expose
    private Location location;
    @SerializedName("area")
    @Expose
    private Area area;
    @SerializedName("rentalObjects")
    @Expose
    private List<RentalObject> rentalObjects = null;

    public RentalPoint() {
    }

    protected RentalPoint(Parcel in) {
        this.location = (Location) in.readValue(Location.class
                .getClassLoader());
        this.area = (Area) in.readValue(Area.class.getClassLoader());
        // Assigning a new ArrayList inside the call means the list is never null after
        // unparcelling; each element is rebuilt through RentalObject's own CREATOR.
        in.readList(this.rentalObjects = new ArrayList<RentalObject>(),
                RentalObject.class.getClassLoader());
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public List<RentalObject> getRentalObjects() {
        return rentalObjects;
    }

    public void setRentalObjects(List<RentalObject> rentalObjects) {
        this.rentalObjects = rentalObjects;
    }



    public static final Parcelable.Creator<RentalPoint> CREATOR = new Creator<RentalPoint>() {
        @Override
        public RentalPoint createFromParcel(Parcel source) {
            return new RentalPoint(source);
        }

        @Override
        public RentalPoint[] newArray(int size) {
            return new RentalPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.location);
        dest.writeValue(this.area);
        // Writes each RentalObject through its writeToParcel, so a change to RentalObject's field
        // order changes this parcel's layout too.
        dest.writeList(this.rentalObjects);
    }
}
