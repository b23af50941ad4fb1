/*
 * Minimal area reference used inside availability data: only its uid and links, unlike the full
 * Area model in the area package.
 */
package galrofen.de.broker.model.availabilities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Area {

    @SerializedName("_links")
    @Expose
    private Links links;
    @SerializedName("uid")
    @Expose
    private String uid;

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
