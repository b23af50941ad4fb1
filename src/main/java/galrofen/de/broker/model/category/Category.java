/*
 * Gson fills uid and name from one category JSON object; neither is checked, so both stay null
 * when their key is missing.
 */
package galrofen.de.broker.model.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A vehicle category offered for the search filter.
 */
public class Category {

    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("name")
    @Expose
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
