/*
 * Like the other requests without parameters, it writes no fields, and each answer is read into a
 * new CustomerTravelCreditResponse.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.responses.CustomerTravelCreditResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

/**
 * Asks for the travel credit left to the customer of the auth key. No parameters of its own.
 */
public class GetCustomerTravelCreditRequest extends HAL3RequestObject {

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return new CustomerTravelCreditResponse();
    }

    @Override
    public String getFunctionName() {
        // getFunctionName and getResponseObject must agree: the response class has to parse what
        // this function returns.
        return "Api.getCustomerTravelCredit";
    }
}
