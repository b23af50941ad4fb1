/*
 * Holds a parsed geometry and moves it between screens as a Parcel. Because android.util.Pair is
 * not Parcelable, the nested lists are written as counts followed by raw doubles.
 */
package galrofen.de.broker.model.area;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * GeoJSON position as built by PositionDeserializer: its type and a list of rings, each a list of
 * (latitude, longitude) pairs. A Point is one ring with one pair.
 */
public class Position implements Parcelable {

    private final String type;
    private final List<List<Pair<Double, Double>>> coordinates;

    public Position(String type, List<List<Pair<Double, Double>>> coordinates) {
        this.type = type;
        this.coordinates = coordinates;
    }

    /**
     * Reads the type, the ring count, then per ring its pair count and the pairs, as written by
     * writeToParcel.
     */
    protected Position(Parcel in) {
        type = in.readString();
        // Counts must be read in the order they were written; one mismatch shifts every value that
        // follows.
        int rings = in.readInt();
        coordinates = new ArrayList<>(rings);
        for (int i = 0; i < rings; i++) {
            int points = in.readInt();
            List<Pair<Double, Double>> ring = new ArrayList<>(points);
            for (int j = 0; j < points; j++) {
                // Reading the first value into a local keeps the two reads in written order, e.g.
                // 52.5 then 13.4 become Pair(52.5, 13.4).
                double first = in.readDouble();
                ring.add(new Pair<>(first, in.readDouble()));
            }
            coordinates.add(ring);
        }
    }

    public List<List<Pair<Double, Double>>> getCoordinates() {
        return coordinates;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // Precondition: coordinates and every ring in it are non-null, since size() is called on
        // them directly.
        dest.writeInt(coordinates.size());
        for (List<Pair<Double, Double>> ring : coordinates) {
            dest.writeInt(ring.size());
            for (Pair<Double, Double> point : ring) {
                // Unboxing requires both values of every pair to be non-null.
                dest.writeDouble(point.first);
                dest.writeDouble(point.second);
            }
        }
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
