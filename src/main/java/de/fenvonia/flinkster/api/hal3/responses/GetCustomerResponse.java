/*
 * Takes the whole JSON value of the customer answer and keeps it as one compact string, which can
 * be stored as it is.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Keeps the customer answer ({"customer":[...]}) as JSON text; the account stores it and parses
 * it with CustomerInfo when needed.
 */
public class GetCustomerResponse extends HAL3ResponseObject {

    private String customerInfoJson;

    @Override
    protected void parseResult(JsonParser parser) throws IOException {
        // readTree consumes the entire result value from the parser, so nothing is left over to
        // skip. toString then writes the value back as compact JSON text.
        customerInfoJson = new ObjectMapper().readTree(parser).toString();
    }

    public String getCustomerInfoJSon() {
        return customerInfoJson;
    }
}
