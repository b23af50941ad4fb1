/*
 * Wraps the list of rental points found under the "rentalPoints" JSON key and lets it be passed
 * through a Parcel. The whole list is written with writeList and read back with readList. readList
 * restores each element from its type tag, which is why the reading side passes the RentalPoint
 * class loader.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Embedded implements Parcelable {

    public static final Creator<Embedded> CREATOR = new Creator<Embedded>() {
        @Override
        public Embedded createFromParcel(Parcel in) {
            return new Embedded(in);
        }

        @Override
        public Embedded[] newArray(int size) {
            return new Embedded[size];
        }
    };
    @SerializedName("rentalPoints")
    @Expose
    private List<RentalPoint> rentalPoints = null;

    public Embedded() {
    }

    protected Embedded(Parcel in) {
        // readList fills the list it is handed, so a new ArrayList is created before reading.
        rentalPoints = new ArrayList<RentalPoint>();
        in.readList(rentalPoints, RentalPoint.class.getClassLoader());
    }

    public List<RentalPoint> getRentalPoints() {
        return rentalPoints;
    }

    public void setRentalPoints(List<RentalPoint> rentalPoints) {
        this.rentalPoints = rentalPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(rentalPoints);
    }

}
