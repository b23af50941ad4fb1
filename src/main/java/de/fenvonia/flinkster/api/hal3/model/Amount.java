/*
 * Holds a money amount as an integer with a currency code, parsed from either a JSON object or a
 * JSON null.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Amount extends HAL3ModelObject {
    public Integer amount;
    public String currency;

    public String getCurrency() {
        return currency;
    }

    /**
     * True both for a JSON null and for an object that lacked an amount key.
     */
    public boolean isNullValue() {
        return amount == null;
    }

    public Integer getAmount() {
        return amount;
    }

    @Override
    public void parse(JsonParser jp) throws JsonParseException, IOException {
        // Advances by itself instead of calling checkStartObject so that a JSON null is accepted:
        // it returns with amount left null, which isNullValue then reports.
        JsonToken current = jp.nextToken();

        if (current == JsonToken.VALUE_NULL) {
            return;
        } else if (current != JsonToken.START_OBJECT) {
            // Any token other than null or an object start, such as a bare number, is rejected.
            throw new JsonParseException("Expected object start", jp.getCurrentLocation());
        }

        current = jp.nextToken();

        while (current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();

            if(isField("amount", field)) {
                amount = readInteger(jp);
            } else if(isField("currency", field)) {
                currency = readString(jp);
            } else {
                skip(jp);
            }

            current = jp.nextToken();
        }
    }
}
