/*
 * Reads a postal address from a JSON object with a streaming parser, filling public fields as
 * matching keys appear and skipping the rest. The city value is handed to City's object parser,
 * which reads it in place from the same stream.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class AddressInfo extends HAL3ModelObject {
    public String street;
    public String number;
    public String zip;
    public String district;
    public City city;

    @Override
    public void parse(JsonParser jp) throws JsonParseException, IOException {
        checkStartObject(jp);

        // Moves from the object start to its first field name; each loop turn reads one value,
        // then advances to the next name or to the closing brace.
        JsonToken current = jp.nextToken();

        while (current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();

            if(isField("street", field)) {
                street = readString(jp);
            } else if(isField("number", field)) {
                // Unlike the other text fields, number is read through readStringOrEmpty.
                number = readStringOrEmpty(jp);
            } else if(isField("zip", field)) {
                zip = readString(jp);
            } else if(isField("district", field)) {
                district = readString(jp);
            } else if(isField("city", field)) {
                city = parseCity(jp);
            } else {
                skip(jp);
            }

            current = jp.nextToken();
        }
    }

    private City parseCity(JsonParser jp) throws IOException {
        City c = new City();
        c.parseCityObject(jp);
        return c;
    }
}
