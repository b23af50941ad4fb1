/*
 * Parses the answer to the SMS code check into a single flag and skips any other fields of the
 * result object.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads {"codeVerified": bool}.
 */
public class ResetPasswordVerifySMSCodeResponse extends HAL3ResponseObject {

    /**
     * Defaults to false, so an answer without codeVerified reads as not verified.
     */
    private boolean codeVerified;

    @Override
    protected void parseResult(JsonParser jp) throws IOException {
        checkStartObject(jp);
        JsonToken current = jp.nextToken();
        while (current != JsonToken.END_OBJECT) {
            if (isField("codeVerified", jp.getCurrentName())) {
                codeVerified = readBoolean(jp);
            } else {
                jp.nextToken();
                skip(jp);
            }
            // Advances to the next field name, or to END_OBJECT, which ends the loop.
            current = jp.nextToken();
        }
    }

    public boolean isCodeVerified() {
        return codeVerified;
    }
}
