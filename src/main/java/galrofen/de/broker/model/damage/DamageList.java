/*
 * Gson reads the damages array into a list of Damage; a response without that key leaves the list
 * null rather than empty.
 */
package galrofen.de.broker.model.damage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Damages of one rental object, behind the object's damages link.
 */
public class DamageList {

    @SerializedName("damages")
    @Expose
    private List<Damage> damages = null;

    public List<Damage> getDamages() {
        return damages;
    }
}
