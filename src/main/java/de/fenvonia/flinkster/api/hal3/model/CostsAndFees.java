/*
 * Parses the cost and fee amounts of a JSON object into Amount fields, one per known key. Each
 * amount goes through parseAmount, so a JSON null becomes a null field rather than an empty
 * Amount. The minimum booking cost sits one level deeper, inside a "minBookingPrice" object, and a
 * separate helper reads it.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class CostsAndFees extends HAL3ModelObject {
    private Amount timeCost;
    private Amount kmCost;
    private Amount cancelationCost;
    private Amount changeFees;
    private Amount cancelationFee;
    private Amount bookingFee;
    private Amount minBookingCost;
    private Amount changeFee;

    public Amount getTimeCost() {
        return timeCost;
    }

    /**
     * Amount.parse advances to the value itself; "timeCost": null gives null here, as does an
     * object without an amount key, while {"amount": 5} gives an Amount holding 5.
     */
    private Amount parseAmount(JsonParser jp) throws IOException {
        Amount a = new Amount();
        a.parse(jp);
        return a.isNullValue() ? null : a;
    }

    @Override
    public void parse(JsonParser jp) throws JsonParseException, IOException {
        checkStartObject(jp);

        JsonToken current = jp.nextToken();

        while (current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();

            if(isField("timeCost", field)) {
                timeCost = parseAmount(jp);
            } else if(isField("kmCost", field)) {
                kmCost = parseAmount(jp);
            } else if(isField("cancelationCost", field)) {
                cancelationCost = parseAmount(jp);
            } else if(isField("changeFees", field)) {
                changeFees = parseAmount(jp);
            } else if(isField("cancelationFee", field)) {
                cancelationFee = parseAmount(jp);
            } else if(isField("bookingFee", field)) {
                bookingFee = parseAmount(jp);
            } else if(isField("minBookingPrice", field)) {
                // Fills minBookingCost from the nested object; the other keys of that object are
                // not stored.
                parseMinBookingCost(jp);
            } else if(isField("changeFee", field)) {
                changeFee = parseAmount(jp);
            } else {
                skip(jp);
            }

            current = jp.nextToken();
        }
    }

    private void parseMinBookingCost(JsonParser jp) throws JsonParseException, IOException {
        checkStartObject(jp);

        JsonToken current = jp.nextToken();

        while(current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();

            if(isField("minBookingCost", field)) {
                minBookingCost = parseAmount(jp);
            } else if(isField("minEnd", field)) {
                // A single nextToken steps past the value, which assumes it is a scalar.
                jp.nextToken(); // Not used
            } else if(isField("minDuration", field)) {
                jp.nextToken(); // Not used
            } else {
                skip(jp);
            }

            current = jp.nextToken();
        }
    }
}
