/*
 * An immutable value passed from the bottom sheet: the rental object, its location, an
 * availability flag and the book request. It implements Parcelable so it can travel in a Bundle or
 * Intent, and Android rebuilds it through CREATOR. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package de.fenvonia.flinkster.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;

import galrofen.de.broker.model.book.BookRequest;

/**
 * This event is used to transport the booking data
 * from the bottom sheet
 */

public class BottomSheetBookEvent implements Parcelable {


    private final FlinksterRentalObject flinksterRentalObject;
    private final ILocation flinksterRentalPoint;
    private final boolean isAvailable;
    private final BookRequest bookRequest;

    public BottomSheetBookEvent(FlinksterRentalObject flinksterRentalObject, ILocation flinksterRentalPoint, boolean isAvailable, BookRequest bookRequest) {
        this.flinksterRentalObject = flinksterRentalObject;
        this.flinksterRentalPoint = flinksterRentalPoint;
        this.isAvailable = isAvailable;
        this.bookRequest = bookRequest;
    }

    public FlinksterRentalObject getFlinksterRentalObject() {
        return flinksterRentalObject;
    }

    public ILocation getFlinksterRentalPoint() {
        return flinksterRentalPoint;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public BookRequest getBookRequest() {
        return bookRequest;
    }

    public static final Creator<BottomSheetBookEvent> CREATOR = new Creator<BottomSheetBookEvent>() {
        @Override
        public BottomSheetBookEvent createFromParcel(Parcel in) {
            return new BottomSheetBookEvent(in);
        }

        @Override
        public BottomSheetBookEvent[] newArray(int size) {
            return new BottomSheetBookEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(flinksterRentalObject, flags);
        dest.writeParcelable(flinksterRentalPoint, flags);
        // The flag travels as a single byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(isAvailable ? (byte) 1 : (byte) 0);
        dest.writeParcelable(bookRequest, flags);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side would
     * hand values to the wrong fields.
     */
    protected BottomSheetBookEvent(Parcel in) {
        flinksterRentalObject = in.readParcelable(FlinksterRentalObject.class.getClassLoader());
        // The interface's class loader is used to load the concrete Parcelable class recorded for
        // the location.
        flinksterRentalPoint = in.readParcelable(ILocation.class.getClassLoader());
        isAvailable = in.readByte() != 0;
        bookRequest = in.readParcelable(BookRequest.class.getClassLoader());
    }
}
