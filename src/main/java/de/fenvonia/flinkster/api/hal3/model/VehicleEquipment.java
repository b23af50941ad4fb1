/*
 * Reads vehicle equipment entries, each with a uid, a short name and a long name, from a Jackson
 * token stream. parseEquipmentList turns a JSON array of such objects into a list, and
 * parseEquipmentObject reads a single object. Both hand the fields to one shared field loop.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class VehicleEquipment extends HAL3ModelObject {

    private String uid;
    private String shortName;
    private String longName;

    // "uid": "Bluetooth",
    // "short": "BT",
    // "long": "Bluetooth integriert"

    public static ArrayList<VehicleEquipment> parseEquipmentList(JsonParser jp) throws IOException {

        // Steps from the field name onto its value, which must be an array; an empty array yields
        // an empty list rather than null.
        JsonToken token = jp.nextToken();
        if (token != JsonToken.START_ARRAY) {
            throw new JsonParseException("Expected array start", jp.getCurrentLocation());
        }

        // The initial capacity of 10 only sizes the backing array; longer lists still fit.
        ArrayList<VehicleEquipment> result = new ArrayList<VehicleEquipment>(10);
        token = jp.nextToken();

        while (token != JsonToken.END_ARRAY) {
            // Each element must be an object. parseEquipmentFields reads it up to its closing
            // brace, so the next token is either the following element or the array's end.
            if (token != JsonToken.START_OBJECT) {
                throw new JsonParseException("Expected object start", jp.getCurrentLocation());
            }
            VehicleEquipment eq = new VehicleEquipment();
            eq.parseEquipmentFields(jp);
            result.add(eq);
            token = jp.nextToken();
        }

        return result;
    }

    public void parseEquipmentObject(JsonParser jp) throws JsonParseException, IOException {

        checkStartObject(jp);
        parseEquipmentFields(jp);
    }

    /**
     * Expects the opening brace to be consumed already and reads until the closing brace, skipping
     * unknown fields.
     */
    private void parseEquipmentFields(JsonParser jp) throws JsonParseException, IOException {
        JsonToken token = jp.nextToken();

        while (token != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();

            if (isField("uid", fieldName)) {
                uid = readString(jp);

            } else if (isField("short", fieldName)) {
                // TODO: Translate short descriptions on client
                shortName = readString(jp);

            } else if (isField("long", fieldName)) {
                longName = readString(jp);

            } else {
                skip(jp);
            }

            token = jp.nextToken();
        }
    }
}
