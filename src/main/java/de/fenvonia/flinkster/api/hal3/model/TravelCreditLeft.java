/*
 * Reads a remaining-credit object with an amount and a currency from a Jackson token stream and
 * keeps both for the getters.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class TravelCreditLeft extends HAL3ModelObject {

    private String currency;
    private Integer amount;

    @Override
    public void parse(JsonParser jp) throws JsonParseException, IOException {

        checkStartObject(jp);
        JsonToken token = jp.nextToken();

        // The amount field must be the object's first field; any other order fails here before the
        // loop starts.
        if (!isField("amount", jp.getCurrentName())) {
            throw new JsonParseException("Expected amount", jp.getCurrentLocation());
        }

        while (token != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();

            if (isField("amount", fieldName)) {
                // The amount arrives as text, so a value of "1500" becomes the Integer 1500.
                amount = Integer.parseInt(readStringOrEmpty(jp));

            } else if (isField("currency", fieldName)) {
                currency = readStringOrEmpty(jp);

            } else {
                // Unknown fields are skipped together with their values, so the loop's nextToken
                // lands on the next field name or on the closing brace.
                skip(jp);
            }

            token = jp.nextToken();
        }
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getAmount() {
        return amount;
    }
}
