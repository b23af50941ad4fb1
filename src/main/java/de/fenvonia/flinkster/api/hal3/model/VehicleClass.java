/*
 * Reads a vehicle class object with a uid, a name and an examples text from a Jackson token
 * stream; only uid has a getter.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class VehicleClass extends HAL3ModelObject {

    private String uid;
    private String name;
    private String examples;

    public String getUid() {
        return uid;
    }

    /**
     * Moves straight to the first field, so the caller must already have consumed the opening
     * brace; reading stops on the object's closing brace.
     */
    public void parseClassObject(JsonParser jp) throws JsonParseException, IOException {

        JsonToken token = jp.nextToken();

        while (token != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();

            if (isField("uid", fieldName)) {
                uid = readString(jp);

            } else if (isField("name", fieldName)) {
                name = readString(jp);

            } else if (isField("examples", fieldName)) {
                examples = readString(jp);

            } else {
                skip(jp);
            }

            token = jp.nextToken();
        }
    }
}
