/*
 * Holds the list of damage categories read from a JSON payload under the key damageCategories;
 * Jackson fills the list, and null members are left out when the object is written back to JSON.
 */
package de.fenvonia.flinkster.api.hal3.damage.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "damageCategories"
})
public class DamageCategories {

    @JsonProperty("damageCategories")
    private List<DamageCategory> damageCategories = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    // Returns the live list, or null when the payload had no damageCategories key.
    @JsonProperty("damageCategories")
    public List<DamageCategory> getDamageCategories() {
        return damageCategories;
    }

}
