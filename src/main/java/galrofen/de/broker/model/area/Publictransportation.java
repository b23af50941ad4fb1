/*
 * Holds the JSON "description" string, which Gson sets by reflection; it stays null when the key
 * is absent.
 */
package galrofen.de.broker.model.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Publictransportation {

    @SerializedName("description")
    @Expose
    private String description;

    public String getDescription() {
        return description;
    }
}
