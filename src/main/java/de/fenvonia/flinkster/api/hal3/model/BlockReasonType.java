/*
 * Reads a block reason from a JSON object, keeping its uid and the text given under the "textApp"
 * key.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class BlockReasonType extends HAL3ModelObject {

    private int uid;
    private String text;

    public BlockReasonType() {}

    public String getText() {
        return text;
    }

    @Override
    public void parse(JsonParser jp) throws IOException
    {
        // No start-object check is made, so the caller sets where the parser stands; the loop runs
        // until the next END_OBJECT token.
        JsonToken current = jp.nextToken();
        while (current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();

            if(isField("uid", field)) {
                uid = readInt(jp);
            } else if(isField("textApp", field)) {
                text = readString(jp);
            } else {
                skip(jp);
            }

            current = jp.nextToken();
        }
    }
}
