/*
 * Ties one area to its list of Availability_ entries and to the end of its area assignment, as
 * Gson reads them from JSON.
 */
package galrofen.de.broker.model.availabilities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Availability {

    @SerializedName("area")
    @Expose
    private Area area;
    /**
     * Kept as the raw string from JSON; no date parsing is done here.
     */
    @SerializedName("endOfAreaAssignment")
    @Expose
    private String endOfAreaAssignment;
    /**
     * Stays null when the JSON has no availabilities key, so callers should check before
     * iterating.
     */
    @SerializedName("availabilities")
    @Expose
    private List<Availability_> availabilities = null;

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public String getEndOfAreaAssignment() {
        return endOfAreaAssignment;
    }

    public void setEndOfAreaAssignment(String endOfAreaAssignment) {
        this.endOfAreaAssignment = endOfAreaAssignment;
    }

    public List<Availability_> getAvailabilities() {
        return availabilities;
    }

    public void setAvailabilities(List<Availability_> availabilities) {
        this.availabilities = availabilities;
    }

}
