/*
 * Gson model with one position field, which is null when the answer leaves it out.
 */
package galrofen.de.broker.model.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Shape of an area; the position is read by PositionDeserializer.
 */
public class Geometry {

    @SerializedName("position")
    @Expose
    private Position position;

    public Position getPosition() {
        return position;
    }
}
