/*
 * Parses a customer record given as {"customer":[{...}]}, reading only the first array element.
 * Plain fields are read directly, while station, personal data, profile and membership cards are
 * handed to their own parsers on the same stream. The getters return the parsed values;
 * getDisplayName and getConciergeUID require that salutation and uid were present.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class CustomerInfo extends HAL3ModelObject {
    private Integer conciergeUID;
    private String membershipNo;
    private Station station;
    private CustomerPersonalData personal;
    private Profile profile;
    private ArrayList<MembershipCard> membershipCards = new ArrayList<MembershipCard>();

    @Override
    public void parse(JsonParser jp) throws IOException {
        checkStartObject(jp);

        JsonToken current = jp.nextToken();
        // Moves to the first field name, which must be "customer".
        String field = jp.getCurrentName();

        if (!isField("customer", field))
            throw new JsonParseException("Expected customer field", jp.getCurrentLocation());

        checkStartArray(jp);

        // First element of the customer array
        checkStartObject(jp);

        current = jp.nextToken();
        while (current != JsonToken.END_OBJECT) {
            field = jp.getCurrentName();

            if (isField("uid", field)) {
                conciergeUID = readInteger(jp);
            } else if (isField("membershipNo", field)) {
                membershipNo = readString(jp);
            } else if (isField("station", field)) {
                station = new Station();
                // The station value is checked as an object before parseStationObject reads its
                // fields.
                checkStartObject(jp);
                station.parseStationObject(jp);
            } else if (isField("salutation", field)) {
                // Personal data is created when the salutation key appears, and its parser
                // continues from that point in the stream.
                personal = new CustomerPersonalData();
                personal.parse(jp);
            } else if (isField("membershipCard", field)) {
                parseCards(jp);
            } else if (isField("profile", field)) {
                profile = new Profile();
                profile.parse(jp);
            } else {
                skip(jp);
            }

            current = jp.nextToken();
        }
    }

    private void parseCards(JsonParser jp) throws IOException {
        // Each "membershipCard" key replaces the earlier cards rather than adding to them.
        membershipCards = new ArrayList<MembershipCard>();

        checkStartArray(jp);
        JsonToken current = jp.nextToken();

        // Stops at the array end, or when input runs out and nextToken returns null.
        while (current != null && current != JsonToken.END_ARRAY) {
            MembershipCard c = new MembershipCard();
            c.parseCardObject(jp);
            membershipCards.add(c);
            current = jp.nextToken();
        }
    }

    public String getMembershipNo() {
        return membershipNo;
    }

    public Station getStation() {
        return station;
    }

    public String getDisplayName() {
        return personal.getDisplayName();
    }

    public int getConciergeUID() {
        // Unboxes the Integer, so a record without uid throws NullPointerException here.
        return conciergeUID;
    }

    public Profile getProfile() {
        return profile;
    }
}
