/*
 * Reads a vehicle image object from a Jackson token stream, keeping its link as a URL path along
 * with its description.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class VehicleImage extends HAL3ModelObject {

    private String urlPath;
    private String description;

    public String getUrlPath() {
        return urlPath;
    }

    /**
     * Does not check for the opening brace itself; the caller must already have moved onto it, as
     * Vehicle does with nextToken before calling.
     */
    @Override
    public void parse(JsonParser jp) throws JsonParseException, IOException {

        JsonToken token = jp.nextToken();

        while (token != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();

            if (isField("description", fieldName)) {
                description = readString(jp);

            } else if (isField("link", fieldName)) {
                // The link field supplies the value that getUrlPath returns.
                urlPath = readString(jp);

            } else {
                skip(jp);
            }

            token = jp.nextToken();
        }
    }
}
