/*
 * Gson wrapper whose only content is the embedded holder; the field is null if the key is missing.
 */
package galrofen.de.broker.model.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the area search: the matching areas under "_embedded".
 */
public class AreasResult {

    @SerializedName("_embedded")
    @Expose
    private Embedded embedded;

    public Embedded getEmbedded() {
        return embedded;
    }
}
