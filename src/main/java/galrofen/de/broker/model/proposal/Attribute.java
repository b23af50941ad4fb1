/*
 * Pairs a raw attribute value with its description, filled by Gson from JSON and parcelled as two
 * strings; both Attributes classes nest it through writeParcelable.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One attribute of a rental object, e.g. fuel with value "diesel" and a readable description.
 */
public class Attribute implements Parcelable {

    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("description")
    @Expose
    private String description;

    public Attribute() {
    }

    /**
     * Reads value before description, matching writeToParcel; since both are plain strings, a
     * swapped order would silently exchange them.
     */
    protected Attribute(Parcel in) {
        value = in.readString();
        description = in.readString();
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds an attribute through the Parcel constructor; the nesting classes reach it through
     * readParcelable with this class's loader.
     */
    public static final Creator<Attribute> CREATOR = new Creator<Attribute>() {
        @Override
        public Attribute createFromParcel(Parcel in) {
            return new Attribute(in);
        }

        @Override
        public Attribute[] newArray(int size) {
            return new Attribute[size];
        }
    };
}
