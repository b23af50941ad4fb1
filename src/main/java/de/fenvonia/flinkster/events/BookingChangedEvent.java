/*
 * Carries a changed booking, its uid and status, and a string resource id for a user message. Each
 * constructor fills uid and status from whatever input it gets, so listeners can read them even
 * when no booking model exists. Booking stays null when none is given, when conversion fails, or
 * when only uid and status are passed.
 */
package de.fenvonia.flinkster.events;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import de.fenvonia.flinkster.bookingModel.FlinksterBooking;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.rentalModel.validate.ValidationException;

import galrofen.de.broker.model.bookingList.Booking;

public class BookingChangedEvent {

    private IBooking booking;
    private String uid;
    private String status;
    @StringRes
    private int message;

    public BookingChangedEvent() {
        this.uid = null;
        this.status = null;
        this.booking = null;
        this.message = 0;
    }

    /**
     * CTOs
     */
    public BookingChangedEvent(@Nullable IBooking booking, @StringRes int message) {
        this.uid = null;
        this.status = null;
        this.booking = booking;
        // A null booking leaves uid and status null as well.
        if (booking != null) {
            this.uid = booking.getUid();
            this.status = booking.getStatus();
        }
        this.message = message;
    }

    public BookingChangedEvent(@Nullable Booking booking, @StringRes int message) {
        this.uid = null;
        this.status = null;
        if (booking != null) {
            try {
                this.booking = new FlinksterBooking(booking);
            } catch (ValidationException e) {
                // swallow this
                // an invalid booking is left out; uid and status are still
                // taken from the raw booking below.
            }
            this.uid = booking.getUid();
            this.status = booking.getStatus();
        }

        this.message = message;
    }


    /**
     * The booking field is not set here, so getBooking returns null for events built this way.
     */
    public BookingChangedEvent(@Nullable String uid, @Nullable String status, @StringRes int message) {
        this.uid = uid;
        this.status = status;
        this.message = message;
    }

    @Nullable
    public IBooking getBooking() {
        return this.booking;
    }

    @Nullable
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getStatus() {
        return status;
    }

    @StringRes
    public int getMessage() {
        return message;
    }

}
