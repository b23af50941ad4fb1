/*
 * Holds free-text notes on reaching a station: parse reads locationNote, publicTransportation,
 * access and parking from one JSON object, matching names with isField and handing any other field
 * to skip. Station creates one of these when it meets an access field and keeps it in accessInfo.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class StationAccess extends HAL3ModelObject {

	private String locationNote;
	private String publicTransportation;
	private String access;
	private String parking;

	@Override
	public void parse(JsonParser parser) throws JsonParseException, IOException {
		checkStartObject(parser);
		JsonToken current = parser.nextToken();
		while (current != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if (isField("locationNote", name)) {
				this.locationNote = readStringOrNull(parser);
			} else if (isField("publicTransportation", name)) {
				this.publicTransportation = readStringOrNull(parser);
			} else if (isField("access", name)) {
				this.access = readStringOrNull(parser);
			} else if (isField("parking", name)) {
				this.parking = readStringOrNull(parser);
			} else {
				skip(parser);
			}
			current = parser.nextToken();
		}
	}

}
