/*
 * Reads a travel credit description whose object must begin with a travelCredit array. Only the
 * first element of that array is read, into three things: the remaining credit, an expiry date and
 * an unlimited-validity flag. TravelCreditLeft parses the remaining credit. It reads through its
 * own object, so this loop resumes on the next field.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.utils.DateUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;

public class TravelCreditType extends HAL3ModelObject {

    private TravelCreditLeft left;
    private Calendar validity;
    private boolean unlimitedValidity;

    @Override
    public void parse(JsonParser jp) throws IOException {

        checkStartObject(jp);
        jp.nextToken();

        if (!isField("travelCredit", jp.getCurrentName())) {
            throw new JsonParseException("Expected travelCredit field", jp.getCurrentLocation());
        }

        // Expect only one element in travelCredit array
        checkStartArray(jp);
        checkStartObject(jp);

        JsonToken token = jp.nextToken();

        while (token != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();

            if (isField("left", fieldName)) {
                left = new TravelCreditLeft();
                // TravelCreditLeft.parse reads up to its own closing brace, so the nextToken at
                // the loop's end moves to this object's next field.
                left.parse(jp);

            } else if (isField("validBefore", fieldName)) {
                validity = parseDate(jp);

            } else if (isField("validUnlimited", fieldName)) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; anything
                // else, including an empty string, gives false.
                unlimitedValidity = Boolean.parseBoolean(readStringOrEmpty(jp));

            } else {
                skip(jp);
            }

            token = jp.nextToken();
        }
    }

    /**
     * Converts a HAL date string to a Calendar one day earlier, so a validBefore of the 10th is
     * stored as the 9th. On a ParseException the stack trace is printed and null is returned,
     * which leaves validity null.
     */
    private Calendar parseDate(JsonParser jp) throws IOException {
        String str = readStringOrEmpty(jp);
        Calendar result = null;
        try {
            result = DateUtils.fromHAL(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return result;
        }

        // Make end of validity period a day before the exact date
        result.add(Calendar.DAY_OF_MONTH, -1);
        return result;
    }

    public TravelCreditLeft getLeft() {
        return left;
    }

    public Calendar getValidity() {
        return validity;
    }

    /**
     * Returns the primitive flag boxed, so the result is never null and is false when
     * validUnlimited was absent.
     */
    public Boolean getUnlimitedValidity() {
        return unlimitedValidity;
    }
}
