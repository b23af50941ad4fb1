/*
 * Describes a rental point's place: a GeoJSON position, a name, a kind and a provider, all filled
 * by Gson. It is parcelled field by field, the two nested objects through writeValue and the two
 * strings through writeString.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.base.KeyNamePair;

/**
 * Where a rental point is: its position, name, kind ("area" or "rentalObject") and provider.
 */
public class Location implements Parcelable {

    @SerializedName("position")
    @Expose
    private Position position;
    @SerializedName("locationName")
    @Expose
    private String locationName;
    @SerializedName("locationType")
    @Expose
    private String locationType;
    @SerializedName("provider")
    @Expose
    private KeyNamePair provider;

    public Location() {
    }

    protected Location(Parcel in) {
        // readValue reads the type tag that writeValue put before the object, so it needs no
        // expected class, only a loader that can find Position; a null written in that slot reads
        // back as null.
        position = (Position) in.readValue(Position.class.getClassLoader());
        locationName = in.readString();
        locationType = in.readString();
        // Same order as writeToParcel, position, name, type, provider; moving a field on one side
        // alone would misread every field after it.
        provider = (KeyNamePair) in.readValue(KeyNamePair.class.getClassLoader());
    }

    public Position getPosition() {
        return position;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationType() {
        return locationType;
    }

    public KeyNamePair getProvider() {
        return provider;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(position);
        dest.writeString(locationName);
        dest.writeString(locationType);
        dest.writeValue(provider);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
