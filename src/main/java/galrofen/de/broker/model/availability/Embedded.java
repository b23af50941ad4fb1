/*
 * Wraps the embedded list of rental object availability infos returned by the broker. Each entry
 * pairs one rental object with its availability flag.
 */
package galrofen.de.broker.model.availability;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Embedded {

    /**
     * Null when the JSON lacks this key.
     */
    @SerializedName("rentalObjectAvailabilityInfos")
    @Expose
    private List<RentalObjectAvailabilityInfo> rentalObjectAvailabilityInfos = null;

    public List<RentalObjectAvailabilityInfo> getRentalObjectAvailabilityInfos() {
        return rentalObjectAvailabilityInfos;
    }

    public void setRentalObjectAvailabilityInfos(List<RentalObjectAvailabilityInfo> rentalObjectAvailabilityInfos) {
        this.rentalObjectAvailabilityInfos = rentalObjectAvailabilityInfos;
    }

}
