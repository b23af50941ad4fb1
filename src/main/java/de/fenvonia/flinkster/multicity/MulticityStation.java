/*
 * Parses one map station, charging or registration, from a JSON marker. The position comes from
 * "lat" and "lng"; name, capacity, free and a composed address come from the nested
 * hal2option.markerInfo object. parse walks the station object and hands nested objects to
 * readHALInfo, readMarkerInfo and parseAddressInfo, each reading until its own END_OBJECT.
 * Entering a nested object on its field name works because its START_OBJECT reports the same name,
 * which matches none of the inner keys.
 */
package de.fenvonia.flinkster.multicity;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.lib.api.HAL2JSONObject;
import de.fenvonia.flinkster.lib.api.Viewable;

import java.io.IOException;

public class MulticityStation extends HAL2JSONObject implements Viewable {
	private static final long serialVersionUID = -3919709606372679049L;
	public String address;
	public String name;
	public int capacity;
	public int free;

	@Override
	public boolean parse(JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		
		token = parser.nextToken();
		if (token == JsonToken.END_ARRAY)
			return false;
		
		for (; token != JsonToken.END_OBJECT; token = parser.nextToken()) {
			String name = parser.getCurrentName();
			if ("hal2option".equals(name)) {
				readHALInfo(parser);
			} else if ("lat".equals(name)) {
				latitude = readFloat(parser);
			} else if ("lng".equals(name)) {
				longitude = readFloat(parser);
			}
		}
		
		return true;
	}


	private void readHALInfo(JsonParser parser) throws IOException {
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if ("markerInfo".equals(name)) {
				readMarkerInfo(parser);
			}
		}
	}

	private void readMarkerInfo(JsonParser parser) throws IOException {
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if ("address".equals(name)) {
				parseAddressInfo(parser);
			} else if ("name".equals(name)) {
				this.name = readString(parser);
			} else if ("capacity".equals(name)) {
				capacity = readInt(parser);
			} else if ("free".equals(name)) {
				free = readInt(parser);
			} else if ("openingPeriods".equals(name)) {
				skipOpeningInfo(parser);
			}
		}
	}

	protected void parseAddressInfo(JsonParser parser) throws JsonParseException, IOException {
		String houseNumber = null;
		String streetName = null;
		String name = null;

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String key = parser.getCurrentName();
			if ("houseNumber".equals(key)) {
				houseNumber = readString(parser);
			} else if ("streetName".equals(key)) {
				streetName = readString(parser);
			} else if ("name".equals(key)) {
				name = readString(parser);
			}
		}

		// without a street the address falls back to the place name
		if (streetName == null || streetName.length() == 0)
			address = name;
		else 
			address = streetName + " " + houseNumber;
	}
}
