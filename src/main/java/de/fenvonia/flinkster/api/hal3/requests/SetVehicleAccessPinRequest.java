/*
 * Request for Api.setVehicleAccessPin that sends the given PIN as appPIN and is answered by a
 * SetVehicleAccessPinResponse.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;
import de.fenvonia.flinkster.api.hal3.responses.SetVehicleAccessPinResponse;

import java.io.IOException;

public class SetVehicleAccessPinRequest extends HAL3RequestObject {

    private String pin;

    public SetVehicleAccessPinRequest(String pin) {
        this.pin = pin;
    }


    @Override
    public HAL3ResponseObject getResponseObject() {
        return new SetVehicleAccessPinResponse();
    }

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
        // Goes through the inherited writeOptionalStringField, so that method decides how an
        // absent PIN is handled.
        writeOptionalStringField(gen, "appPIN", pin);
    }

    @Override
    public String getFunctionName() {
        return "Api.setVehicleAccessPin";
    }
}
