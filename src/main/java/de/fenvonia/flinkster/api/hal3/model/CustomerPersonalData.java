/*
 * Holds a customer's salutation, title and first and last name, filled by parse from one JSON
 * object. Known fields are matched with isField and any other field is handed to skipChildren;
 * getDisplayName joins the two names for display.
 */
package de.fenvonia.flinkster.api.hal3.model;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class CustomerPersonalData extends HAL3ModelObject {

	private String salutation;
	private String title;
	private String firstName;
	private String lastName;

	@Override
	public void parse(JsonParser parser) throws JsonParseException, IOException {
		checkStartObject(parser);
		JsonToken current = parser.nextToken();
		while (current != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if (isField("salutation", name)) {
				this.salutation = readString(parser);
			} else if (isField("title", name)) {
				this.title = readString(parser);
			} else if (isField("firstname", name)) {
				this.firstName = readStringOrEmpty(parser);
			} else if (isField("lastname", name)) {
				this.lastName = readStringOrEmpty(parser);
			} else {
				parser.skipChildren();
			}
			current = parser.nextToken();
		}
	}

	public String getDisplayName() {
		StringBuilder displayName = new StringBuilder();
		// With firstName "Ann" and lastName "Lee" the result is "Ann Lee"; an empty or null first
		// name adds no leading space, giving just "Lee".
		if (!TextUtils.isEmpty(firstName)) {
			displayName.append(firstName).append(" ");
		}
		displayName.append(lastName);
		return displayName.toString();
	}
}
