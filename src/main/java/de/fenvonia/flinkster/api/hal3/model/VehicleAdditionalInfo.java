/*
 * Reads a vehicle's extra details from a Jackson token stream: seats, doors, colour and fuel type
 * as strings, and the charge level as an integer. Fields it does not know are skipped. The values
 * are kept only in private fields, and no getters are shown here.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class VehicleAdditionalInfo extends HAL3ModelObject {

    private String seats;
    private String doors;
    private String colour;
    private String fuelType;
    private int chargeLevel;

    @Override
    public void parse(JsonParser jp) throws JsonParseException, IOException {

        checkStartObject(jp);
        JsonToken token = jp.nextToken();

        while (token != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();

            if (isField("seats", fieldName)) {
                seats = readString(jp);

            } else if (isField("doors", fieldName)) {
                doors = readString(jp);

            } else if (isField("colour", fieldName)) {
                colour = readString(jp);

            } else if (isField("fuelType", fieldName)) {
                fuelType = readString(jp);

            } else if (isField("chargeLevel", fieldName)) {
                // A null result from readInteger is stored as 0, since chargeLevel is a primitive
                // int and cannot hold null.
                Integer charge = readInteger(jp);
                if (charge == null) {
                    chargeLevel = 0;
                } else {
                    chargeLevel = charge;
                }
            } else {
                skip(jp);
            }

            token = jp.nextToken();
        }
    }
}
