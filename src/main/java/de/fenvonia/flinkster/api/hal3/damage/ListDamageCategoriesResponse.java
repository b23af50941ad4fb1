/*
 * Reads the result part of a HAL3 response into DamageCategories by Jackson data binding, then
 * sorts the category list in place by title. parseResult must run before getDamageCategories
 * returns anything but null.
 */
package de.fenvonia.flinkster.api.hal3.damage;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategories;
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategory;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

/**
 * Parser for getting damage categories from the server
 */
public class ListDamageCategoriesResponse extends HAL3ResponseObject {

    private DamageCategories damageCategories;

    @Override
    protected void parseResult(JsonParser jp) throws IOException {
        // Binds the rest of the result from the current parser position, so the JSON shape must
        // match DamageCategories.
        ObjectMapper mapper = new ObjectMapper();
        damageCategories = mapper.readValue(jp, DamageCategories.class);

        // sort by title
        Collections.sort(damageCategories.getDamageCategories(), new Comparator<DamageCategory>() {
            @Override
            public int compare(DamageCategory lhs, DamageCategory rhs) {
                // String.compareTo is case-sensitive and orders by character code, so "Zebra"
                // sorts before "apple"; a null title throws here.
                return lhs.getTitle().compareTo(rhs.getTitle());
            }
        });
    }

    public DamageCategories getDamageCategories() {
        return damageCategories;
    }
}
