/*
 * Reads a company's uid, short name and full name from a JSON object, skipping other keys.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class CompanyInfo extends HAL3ModelObject {
    private String shortName;
    private String fullName;
    private String uid;

    @Override
    public void parse(JsonParser jp) throws IOException {
        checkStartObject(jp);

        JsonToken current = jp.nextToken();

        while (current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();

           if(isField("uid", field)) {
                uid = readString(jp);
            } else if(isField("shortName", field)) {
               shortName = readString(jp);
            } else if(isField("fullName", field)) {
               fullName = readString(jp);
            } else {
                skip(jp);
            }

            current = jp.nextToken();
        }
    }

    @Override
    public void generate(JsonGenerator g) throws IOException {
        g.writeStartObject();
        g.writeEndObject();
        g.flush();
    }
}
