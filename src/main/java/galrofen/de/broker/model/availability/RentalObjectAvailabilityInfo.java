/*
 * Pairs a rental object with a flag that tells whether it is available, as Gson reads them from
 * JSON.
 */
package galrofen.de.broker.model.availability;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.proposal.RentalObject;

public class RentalObjectAvailabilityInfo {

    /**
     * This is a primitive, so a missing available key leaves it false rather than null.
     */
    @SerializedName("available")
    @Expose
    private boolean available;

    @SerializedName("rentalObject")
    @Expose
    private RentalObject rentalObject;


    public RentalObject getRentalObject() {
        return rentalObject;
    }

    public void setRentalObject(RentalObject rentalObject) {
        this.rentalObject = rentalObject;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
