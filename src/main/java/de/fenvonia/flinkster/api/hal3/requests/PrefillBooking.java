/*
 * Serializable holder for the values used to prefill a booking: membership card UID, booking text,
 * a confirmation-email flag and a list of booking info entries. The list starts empty and is
 * returned directly, so adding through either addBookingInfoEntry or the getter changes this
 * object.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import java.io.Serializable;
import java.util.ArrayList;

import galrofen.de.broker.model.book.BookingInfo;

public class PrefillBooking implements Serializable {

    private String membershipCardUID;
    private String bookingText;
    private boolean sendConfirmationEmail;

    /**
     * Never null on a new instance, so addBookingInfoEntry can append without a check. Duplicates
     * and nulls are kept as given.
     */
    private ArrayList<BookingInfo> bookingInfoEntries = new ArrayList<>();

    public PrefillBooking() {
    }

    public void setMembershipCardUID(String membershipCardUID) {
        this.membershipCardUID = membershipCardUID;
    }

    public String getMembershipCardUID() {
        return membershipCardUID;
    }

    public void setBookingText(String bookingText) {
        this.bookingText = bookingText;
    }

    public void setSendConfirmationEmail(boolean sendConfirmationEmail) {
        this.sendConfirmationEmail = sendConfirmationEmail;
    }

    public ArrayList<BookingInfo> getBookingInfoEntries() {
        return bookingInfoEntries;
    }

    public void addBookingInfoEntry(BookingInfo entry) {
        getBookingInfoEntries().add(entry);
    }

    public String getBookingText() {
        return bookingText;
    }
}
