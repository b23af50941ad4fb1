package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class MembershipCard extends HAL3ModelObject {
	
	private String uid;
	private String number;
	private String description;

	public String getUid() {
		return uid;
	}
	
	public String getNumber() {
		return number;
	}
	
	/**
	 * Never returns null. A missing description reads as "".
	 */
	public String getDescription() {
		return description == null ? "" : description;
	}

	@Override
	public void parse(JsonParser parser) throws JsonParseException, IOException {
		// Expects a wrapper object around the card. The parser is advanced past the wrapper's field
		// name onto the card's opening brace before the card's fields are read.
		checkStartObject(parser); // outer object
		parser.nextToken();
		parser.nextToken();
		parseCardObject(parser); // inner object
		parser.nextToken(); // outer object end
	}

	/**
	 * The parser must be on the card's opening brace, because the first nextToken has to reach a
	 * field name.
	 */
	public void parseCardObject(JsonParser parser) throws JsonParseException, IOException {
		JsonToken current = parser.nextToken();
		while (current != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if (isField("uid", name)) {
				this.uid = readString(parser);
			} else if (isField("number", name)) {
				this.number = readString(parser);
			} else if (isField("description", name)) {
				this.description = readString(parser);
			} else {
				// Unknown fields are skipped whole, so the loop stays on this object's field
				// names.
				skip(parser);
			}
			current = parser.nextToken();
		}
	}
}
