/*
 * generateRequest writes no fields. getResponseObject supplies the TravelCreditsResponse that will
 * hold the offers.
 */
package de.fenvonia.flinkster.api.hal3.credit;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

/**
 * Asks for the travel-credit offers the customer of the auth key can buy. No parameters of its own.
 */
public class TravelCreditsRequest extends HAL3RequestObject {

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        // A new response on each call, so every request parses into its own list.
        return new TravelCreditsResponse();
    }

    @Override
    public String getFunctionName() {
        return "Api.listTravelCredits";
    }
}
