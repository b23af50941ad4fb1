/*
 * Gson model of the availabilities answer; the list is null when the key is missing and empty when
 * the server sends an empty array.
 */
package galrofen.de.broker.model.availabilities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Free times of one rental object, one entry per area it is assigned to.
 */
public class AvailabilitiesResult {

    @SerializedName("availabilities")
    @Expose
    private List<Availability> availabilities = null;

    public List<Availability> getAvailabilities() {
        return availabilities;
    }
}
