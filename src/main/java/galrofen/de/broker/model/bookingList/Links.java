/*
 * Gson reads the bookingChange entry of a booking's links into an Href; the field stays null when
 * the booking carries no such link.
 */
package galrofen.de.broker.model.bookingList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.base.Href;

/**
 * Links of a booking; bookingChange leads to the state of the latest time change.
 */
public class Links {

    @SerializedName("bookingChange")
    @Expose
    private Href bookingChange;

    public Href getBookingChange() {
        return bookingChange;
    }
}
