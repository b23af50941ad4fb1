/*
 * Holder of the area list inside "_embedded"; the list stays null when the answer has no "areas"
 * key.
 */
package galrofen.de.broker.model.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Embedded {

    @SerializedName("areas")
    @Expose
    private List<Area> areas = null;

    public List<Area> getAreas() {
        return areas;
    }
}
