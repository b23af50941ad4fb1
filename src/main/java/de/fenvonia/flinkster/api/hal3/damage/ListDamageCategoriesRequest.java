/*
 * A request with no parameters whose answer goes into a fresh ListDamageCategoriesResponse each
 * time getResponseObject is called.
 */
package de.fenvonia.flinkster.api.hal3.damage;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

/**
 * Asks for the damage categories a customer can report. No parameters of its own.
 */
public class ListDamageCategoriesRequest extends HAL3RequestObject {

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return new ListDamageCategoriesResponse();
    }

    @Override
    public String getFunctionName() {
        return "Api.listDamageCategories";
    }
}
