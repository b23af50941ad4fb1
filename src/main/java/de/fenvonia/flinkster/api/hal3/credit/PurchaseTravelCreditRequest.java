/*
 * Sends one offer uid, such as that of a listed TravelCreditSubmission, as the only parameter. It
 * expects just a plain answer, read into a SimpleResponse that getResponseObject creates anew on
 * every call.
 */
package de.fenvonia.flinkster.api.hal3.credit;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.model.SimpleResponse;
import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

/**
 * Buys the travel-credit offer with the given uid for the customer of the auth key.
 */
public class PurchaseTravelCreditRequest extends HAL3RequestObject {

    private final String submissionUid;

    public PurchaseTravelCreditRequest(String submissionUid) {
        this.submissionUid = submissionUid;
    }

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
        // The only field written; its JSON key differs from the Java field name.
        writeOptionalStringField(gen, "travelCreditSubmissionUID", submissionUid);
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return new SimpleResponse();
    }

    @Override
    public String getFunctionName() {
        return "Api.purchaseTravelCredit";
    }
}
