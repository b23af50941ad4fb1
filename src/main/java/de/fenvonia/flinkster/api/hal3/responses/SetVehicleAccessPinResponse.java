/*
 * Reads the outcome of setting a vehicle access pin by scanning the result object's tokens up to
 * END_OBJECT; on the successful field it steps to the value and stores it as a boolean, which
 * stays false when the field is absent.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class SetVehicleAccessPinResponse extends HAL3ResponseObject {
    private boolean setPinSuccessful;

    @Override
    protected void parseResult(JsonParser parser) throws IOException {
        JsonToken current;

        current = parser.nextToken();
        while (current != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();

            if ("successful".equals(fieldName)) {
                current = parser.nextToken();
                this.setPinSuccessful = parser.getBooleanValue();
            }
            current = parser.nextToken();
        }
    }
}
