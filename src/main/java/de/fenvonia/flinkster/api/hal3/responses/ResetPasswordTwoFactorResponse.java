/*
 * Parses the answer that starts a reset. The loop walks the fields of the result object, reads
 * smsSent and hash, and skips the value of every other field.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads {"smsSent": bool, "hash": text}; the hash identifies the reset when the SMS code is
 * verified.
 */
public class ResetPasswordTwoFactorResponse extends HAL3ResponseObject {

    /**
     * smsSent stays false when the answer has no smsSent field, and hash likewise stays null.
     */
    private boolean smsSent;
    private String hash;

    @Override
    protected void parseResult(JsonParser jp) throws IOException {
        checkStartObject(jp);
        JsonToken current = jp.nextToken();
        while (current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();
            if (isField("smsSent", field)) {
                smsSent = readBoolean(jp);
            } else if (isField("hash", field)) {
                hash = readStringOrNull(jp);
            } else {
                // Moves from the field name onto its value so that skip can pass over it. The
                // nextToken that follows then reaches the next field name or END_OBJECT.
                jp.nextToken();
                skip(jp);
            }
            current = jp.nextToken();
        }
    }

    public boolean isSmsSent() {
        return smsSent;
    }

    public String getHash() {
        return hash;
    }
}
