/*
 * Gson fills embedded from the "_embedded" key and page from "page"; the bookings sit one level
 * further down in Embedded, and either part stays null when its key is missing.
 */
package galrofen.de.broker.model.bookingList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.base.Page;

/**
 * One page of the customer's bookings.
 */
public class BookingListResponse {

    @SerializedName("_embedded")
    @Expose
    private Embedded embedded;
    @SerializedName("page")
    @Expose
    private Page page;

    public Embedded getEmbedded() {
        return embedded;
    }

    public Page getPage() {
        return page;
    }
}
