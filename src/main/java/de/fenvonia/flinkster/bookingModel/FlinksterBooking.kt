/*
 * Represents a booking that is never free-floating and is built either from a Parcel or from a
 * broker Booking through the base class. clone copies a booking by writing it into a fresh Parcel
 * and reading it back, and CREATOR lets Android rebuild instances from parcels.
 */
package de.fenvonia.flinkster.bookingModel

import android.os.Parcel
import android.os.Parcelable

import galrofen.de.broker.model.bookingList.Booking

class FlinksterBooking : AbstractBooking {

    constructor(`in`: Parcel) : super(`in`)

    constructor(booking: Booking) : super(booking)

    //----------------------------------------------------------------------------------------------
    // Cloneable components
    //----------------------------------------------------------------------------------------------

    fun clone(): IBooking {
        val parcel = Parcel.obtain()
        writeToParcel(parcel, 0)
        // Rewinds to the start so the constructor reads what writeToParcel just wrote instead of
        // reading past its end.
        parcel.setDataPosition(0)
        val clonedBooking = FlinksterBooking(parcel)
        // Safe to recycle here because the constructor has already read all the data.
        parcel.recycle()
        return clonedBooking
    }

    override fun isFreeFloating(): Boolean = false

    //------------------------------------------------------------------------------------------------
    // Parcelable components
    //------------------------------------------------------------------------------------------------

    companion object CREATOR : Parcelable.Creator<FlinksterBooking> {
        override fun createFromParcel(`in`: Parcel): FlinksterBooking {
            return FlinksterBooking(`in`)
        }

        override fun newArray(size: Int): Array<FlinksterBooking?> {
            return arrayOfNulls(size)
        }
    }
}
