/*
 * Holds the categories array of a response's embedded part; the list is null, not empty, when the
 * key is absent.
 */
package galrofen.de.broker.model.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Embedded {

    @SerializedName("categories")
    @Expose
    private List<Category> categories = null;

    public List<Category> getCategories() {
        return categories;
    }
}
