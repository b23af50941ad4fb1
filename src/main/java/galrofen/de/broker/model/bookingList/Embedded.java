/*
 * Holds the bookingItems array of one booking list page; the list is null, not empty, when the key
 * is absent.
 */
package galrofen.de.broker.model.bookingList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Embedded {

    @SerializedName("bookingItems")
    @Expose
    private List<Booking> bookingItems = null;

    public List<Booking> getBookingItems() {
        return bookingItems;
    }
}
