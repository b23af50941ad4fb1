/*
 * Gson wrapper around the Embedded class of this same package, which is resolved without an import
 * and is not the area package's holder.
 */
package galrofen.de.broker.model.availability;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Availability infos of the rental objects of an area, under "_embedded".
 */
public class AvailabilityResult {

    @SerializedName("_embedded")
    @Expose
    private Embedded embedded;

    public Embedded getEmbedded() {
        return embedded;
    }
}
