/*
 * Pairs the getCustomer function name with an empty parameter set and a fresh GetCustomerResponse
 * for the answer.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.responses.GetCustomerResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

/**
 * Asks for the customer that the auth key belongs to. It has no parameters of its own.
 */
public class GetCustomerRequest extends HAL3RequestObject {

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        // A new response object on each call, so the results of two requests never share state.
        return new GetCustomerResponse();
    }

    @Override
    public String getFunctionName() {
        return "Api.getCustomer";
    }
}
