/*
 * Holds a seat count and its description from JSON, and parcels both in the order value then
 * description.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Seats implements Parcelable {

    @SerializedName("value")
    @Expose
    private long value;
    @SerializedName("description")
    @Expose
    private String description;

    protected Seats(Parcel in) {
        // writeToParcel boxes the primitive into a Long, so it is read back as Long and unboxed on
        // assignment; this stays non-null only because the value written is a primitive.
        this.value = (Long) in.readValue(long.class.getClassLoader());
        this.description = (String) in.readValue(String.class.getClassLoader());
    }

    public Seats() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public static final Parcelable.Creator<Seats> CREATOR = new Creator<Seats>() {
        @Override
        public Seats createFromParcel(Parcel source) {
            return new Seats(source);
        }

        @Override
        public Seats[] newArray(int size) {
            return new Seats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed to Long by writeValue; the constructor's cast relies on that type tag.
        dest.writeValue(this.value);
        dest.writeValue(this.description);
    }
}
