/*
 * Holds the link to the area in availability JSON, read as an Href from the area key under _links.
 */
package galrofen.de.broker.model.availabilities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.base.Href;

public class Links {

    @SerializedName("area")
    @Expose
    private Href area;

    public Href getArea() {
        return area;
    }

    public void setArea(Href area) {
        this.area = area;
    }

}
