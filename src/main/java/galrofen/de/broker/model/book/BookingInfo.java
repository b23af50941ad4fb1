/*
 * Mutable Gson model built through setters and sent in a booking's info list. It has no getters,
 * so its values leave it only through serialization or a Parcel.
 */
package galrofen.de.broker.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One answered booking info field (uid of the field, its type and the entered value).
 */
public class BookingInfo implements Parcelable {

    /**
     * A boxed Long, so an unset uid stays null; Gson by default leaves null fields out of the JSON
     * rather than sending 0.
     */
    @SerializedName("uid")
    @Expose
    private Long uid;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("value")
    @Expose
    private String value;

    public BookingInfo() {
    }

    protected BookingInfo(Parcel in) {
        // writeValue and readValue carry a type tag, so a null uid comes back as null; the Object
        // that readValue returns is cast back to Long.
        uid = (Long) in.readValue(Long.class.getClassLoader());
        type = in.readString();
        value = in.readString();
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(uid);
        dest.writeString(type);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookingInfo> CREATOR = new Creator<BookingInfo>() {
        @Override
        public BookingInfo createFromParcel(Parcel in) {
            return new BookingInfo(in);
        }

        @Override
        public BookingInfo[] newArray(int size) {
            return new BookingInfo[size];
        }
    };
}
