/*
 * Carries a request for an action on a booking: the booking uid, the action type and extra
 * attributes. Gson maps it to and from JSON, and Android Parcel passes it between components.
 */
package galrofen.de.broker.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActionRequest implements Parcelable {

    @SerializedName("bookingUid")
    @Expose
    private String bookingUid;

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;

    public ActionRequest() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing one order
     * without the other shifts every later value.
     */
    protected ActionRequest(Parcel in) {
        bookingUid = in.readString();
        type = in.readString();
        // Uses the Attributes class loader so the nested Parcelable can be rebuilt. A null written
        // by writeParcelable reads back as null.
        attributes = in.readParcelable(Attributes.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookingUid);
        dest.writeString(type);
        dest.writeParcelable(attributes, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<ActionRequest> CREATOR = new Creator<ActionRequest>() {
        @Override
        public ActionRequest createFromParcel(Parcel in) {
            return new ActionRequest(in);
        }

        @Override
        public ActionRequest[] newArray(int size) {
            return new ActionRequest[size];
        }
    };

    public String getBookingUid() {
        return bookingUid;
    }

    public void setBookingUid(String bookingUid) {
        this.bookingUid = bookingUid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

}
