/*
 * Holds a point's GeoJSON type and coordinate list; Gson fills both, and the list is parcelled
 * with writeList so each Double carries its own type tag. Example: coordinates [8.0, 50.0] mean
 * longitude 8.0 and latitude 50.0.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * GeoJSON point of a rental point: coordinates are [longitude, latitude].
 */
public class Position implements Parcelable {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("coordinates")
    @Expose
    private List<Double> coordinates = null;

    public Position() {
    }

    protected Position(Parcel in) {
        type = in.readString();
        // The assignment inside the call gives coordinates a fresh list before readList fills it,
        // so after unparceling it is never null, even when null was written.
        in.readList(coordinates = new ArrayList<>(), Double.class.getClassLoader());
    }

    public List<Double> getCoordinates() {
        return coordinates;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeList(coordinates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
