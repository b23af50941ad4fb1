/*
 * Groups the optional area attributes found under the JSON attributes object: a location note,
 * public transport details and parking details. Gson fills each one from its lowercase key. A key
 * missing from the JSON leaves that field null, so callers must check before use.
 */
package galrofen.de.broker.model.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attributes {

    @SerializedName("locationnote")
    @Expose
    private Locationnote locationnote;
    @SerializedName("publictransportation")
    @Expose
    private Publictransportation publictransportation;
    @SerializedName("parking")
    @Expose
    private Parking parking;

    public Locationnote getLocationnote() {
        return locationnote;
    }

    public void setLocationnote(Locationnote locationnote) {
        this.locationnote = locationnote;
    }

    public Publictransportation getPublictransportation() {
        return publictransportation;
    }

    public void setPublictransportation(Publictransportation publictransportation) {
        this.publictransportation = publictransportation;
    }

    public Parking getParking() {
        return parking;
    }

    public void setParking(Parking parking) {
        this.parking = parking;
    }

}
