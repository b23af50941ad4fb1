/*
 * Parses a city from a JSON stream, either in the wrapped form {"city":[{...}]} through parse or
 * as a bare object through parseCityObject. Nested country objects go through a shared Country
 * registry keyed by uid, so cities that name the same country uid share one Country instance.
 * Fields are filled in place as keys appear, and unknown keys are skipped.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import timber.log.Timber;

public class City extends HAL3ModelObject {
    private String name;
    private Country country;
    private String uid;
    private boolean hasCompanyPreferredVehicle;
    private FLatLng geoPos;

    public City() {
        super();
    }

    @Override
    public void parse(JsonParser jp) throws JsonParseException, IOException {
        checkStartObject(jp);

        // Steps onto the first field name, which must be "city" for the wrapped form.
        jp.nextToken();
        String field = jp.getCurrentName();

        if(!isField("city", field))
            throw new JsonParseException("Expected city field", jp.getCurrentLocation());

        // Skip our city array start
        checkStartArray(jp);
        parseCityObject(jp);
    }

    public void parseCityObject(JsonParser jp) throws JsonParseException, IOException {
        JsonToken current = jp.nextToken();

        // An empty array, [], ends parsing with all fields left at their defaults.
        if (current == JsonToken.END_ARRAY) {
            return;
        } else if (current != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected object start", jp.getCurrentLocation());
        }

        current = jp.nextToken();

        while (current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();

            if(isField("uid", field)) {
                uid = readString(jp);
                Timber.d("reading " + uid);
            } else if(isField("name", field)) {
                name = readString(jp);
            } else if(isField("hasCompanyPreferredVehicle", field)) {
                hasCompanyPreferredVehicle = readBoolean(jp);
            } else if(isField("geoPos", field)) {
                geoPos = parseGeoPos(jp);
            } else if(isField("country", field)) {
                country = parseCountry(jp);
            } else {
                skip(jp);
            }

            current = jp.nextToken();
        }
    }

    private Country parseCountry(JsonParser jp) throws JsonParseException, IOException {
        checkStartObject(jp);

        JsonToken current = jp.nextToken();
        // Locals collect the country fields; a missing key leaves its value null.
        String uid = null, name = null, iso = null;

        while (current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();

            if(isField("uid", field)) {
                uid = readString(jp);
            } else if(isField("name", field)) {
                name = readString(jp);
            } else if(isField("iso", field)) {
                iso = readString(jp);
            } else {
                skip(jp);
            }

            current = jp.nextToken();
        }

        // The first Country seen for a uid wins: later payloads with that uid reuse it, even if
        // their name or iso differ.
        if(Country.hasCountry(uid)) {
            return Country.lookupCountry(uid);
        } else {
            Country c = new Country(uid, name, iso);
            // Registers the new Country so that later lookups by this uid return it.
            Country.addCountry(c);
            return c;
        }
    }
}
