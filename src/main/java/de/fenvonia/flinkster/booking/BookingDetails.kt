/*
 * Holds a booking together with its rental object and area, which may not be resolved yet, and
 * carries all three across Android parcels. The parcel constructor reads values in the same order
 * that writeToParcel writes them: booking, then rentalObject, then flinksterArea. Changing the
 * order on one side without the other would read values into the wrong fields.
 */
package de.fenvonia.flinkster.booking

import android.os.Parcel
import android.os.Parcelable
import de.fenvonia.flinkster.bookingModel.IBooking
import de.fenvonia.flinkster.rentalModel.FlinksterArea
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject

class BookingDetails(val booking: IBooking) : Parcelable {

    var rentalObject: FlinksterRentalObject? = null
    var flinksterArea: FlinksterArea? = null

    /**
     * True only once both lookups are set, for example after the rental object and the area have
     * each been assigned.
     */
    val isComplete: Boolean
        get() = rentalObject != null && flinksterArea != null

    /**
     * The booking is asserted non-null with !!, so a parcel holding a null booking throws a
     * NullPointerException here.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable<IBooking>(
        IBooking::class.java.classLoader
    )!!) {
        rentalObject = parcel.readParcelable(FlinksterRentalObject::class.java.classLoader)
        flinksterArea = parcel.readParcelable(FlinksterArea::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(booking, flags)
        parcel.writeParcelable(rentalObject, flags)
        parcel.writeParcelable(flinksterArea, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookingDetails> {
        override fun createFromParcel(parcel: Parcel): BookingDetails {
            return BookingDetails(parcel)
        }

        override fun newArray(size: Int): Array<BookingDetails?> {
            return arrayOfNulls(size)
        }
    }
}
