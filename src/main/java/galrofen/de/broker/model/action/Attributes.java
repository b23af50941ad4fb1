/*
 * Gson model that can also travel in a Parcel; its single field is written and read at the same
 * position.
 */
package galrofen.de.broker.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Attributes of an action; carries the customer PIN for a vehicle that asks for one.
 */
public class Attributes implements Parcelable {

    @SerializedName("pin")
    @Expose
    private String pin;

    public Attributes() {
    }

    protected Attributes(Parcel in) {
        // Reads the pin exactly as writeToParcel wrote it; a null pin survives the round trip.
        pin = in.readString();
    }

    public String getPIN() {
        return pin;
    }

    public void setPIN(String pin) {
        this.pin = pin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object from a Parcel.
     */
    public static final Creator<Attributes> CREATOR = new Creator<Attributes>() {
        @Override
        public Attributes createFromParcel(Parcel in) {
            return new Attributes(in);
        }

        @Override
        public Attributes[] newArray(int size) {
            return new Attributes[size];
        }
    };
}
