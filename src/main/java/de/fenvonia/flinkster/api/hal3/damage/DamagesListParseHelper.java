/*
 * Lets Jackson's data binding pull just the damages array out of a larger answer into a list of
 * Damages.
 */
package de.fenvonia.flinkster.api.hal3.damage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.fenvonia.flinkster.api.hal3.damage.model.Damages;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson target for a response's "damages" array. Unknown keys are ignored, and an absent array
 * leaves an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DamagesListParseHelper {

    @JsonProperty("damages")
    private List<Damages> damages;

    /**
     * Private, so instances come from Jackson's reflection rather than from callers.
     */
    private DamagesListParseHelper(){
        damages = new ArrayList<Damages>();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Damages> getDamagesList(){
       return damages;
    }
}
