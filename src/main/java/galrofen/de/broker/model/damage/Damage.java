/*
 * Gson fills title and description from one entry of a damages array; both are plain strings and
 * stay null when missing.
 */
package galrofen.de.broker.model.damage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A known damage of a rental object.
 */
public class Damage {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
