/*
 * Wraps the single licenseplate attribute of a booked object; Gson fills it from the
 * "licenseplate" key and it is parcelled as one nested Parcelable, so a missing plate stays null
 * on both paths.
 */
package galrofen.de.broker.model.bookingList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.proposal.Attribute;

/**
 * Attributes of a booked rental object; only its licence plate is read.
 */
public class Attributes implements Parcelable {

    @SerializedName("licenseplate")
    @Expose
    private Attribute licenseplate;

    public Attributes() {
    }

    protected Attributes(Parcel in) {
        // readParcelable uses Attribute's class loader to find the creator named in the parcel,
        // and returns null when writeToParcel was given a null plate.
        licenseplate = in.readParcelable(Attribute.class.getClassLoader());
    }

    public Attribute getLicenseplate() {
        return licenseplate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(licenseplate, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
