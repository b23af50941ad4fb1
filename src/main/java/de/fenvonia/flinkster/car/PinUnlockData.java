/*
 * Parcelable bundle of an action type, a booking uid and a booking, passed to PinUnlockActivity as
 * an intent extra. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: type ordinal, uid string, then booking parcelable.
 */
package de.fenvonia.flinkster.car;

import android.os.Parcel;
import android.os.Parcelable;

import de.fenvonia.flinkster.bookingModel.IBooking;

/**
 * Only the type and uid have getters; the booking is parcelled along but is not read in this
 * class.
 */
public class PinUnlockData implements Parcelable {

    private final ActionType type;
    private final String bookingUid;
    private final IBooking iBooking;

    public PinUnlockData(final ActionType type, final String uid, final IBooking iBooking) {
        this.type = type;
        this.bookingUid = uid;
        this.iBooking = iBooking;
    }

    public ActionType getType() {
        return type;
    }

    public String getBookingUid() {
        return bookingUid;
    }

    public static final Creator<PinUnlockData> CREATOR = new Creator<PinUnlockData>() {
        @Override
        public PinUnlockData createFromParcel(Parcel source) {
            return new PinUnlockData(source);
        }

        @Override
        public PinUnlockData[] newArray(int size) {
            return new PinUnlockData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type must be non-null here because its ordinal is read. Reordering ActionType
        // changes what stored ordinals mean; for example, 0 currently restores START.
        dest.writeInt(this.type.ordinal());
        dest.writeString(this.bookingUid);
        dest.writeParcelable(this.iBooking, flags);
    }

    protected PinUnlockData(Parcel in) {
        // Indexes values() with the written ordinal, which reverses the write above.
        this.type = ActionType.values()[in.readInt()];
        this.bookingUid = in.readString();
        // Uses IBooking's class loader so the concrete booking class can be found while
        // unparcelling.
        this.iBooking = in.readParcelable(IBooking.class.getClassLoader());
    }
}
