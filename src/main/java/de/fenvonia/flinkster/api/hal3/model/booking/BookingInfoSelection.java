/*
 * Holds one selectable option, a value to submit and a label to show, read from a JSON object by
 * the same field-walking loop as the other models.
 */
package de.fenvonia.flinkster.api.hal3.model.booking;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.api.hal3.model.HAL3ModelObject;

import java.io.IOException;

public class BookingInfoSelection extends HAL3ModelObject {
	
	private String value;
	private String label;
	
	/*
	 * Value to be submitted to server.
	 */
	public String getValue() {
		return value;
	}
	
	/*
	 * User readable
	 */
	public String getLabel() {
		return label;
	}

	@Override
	public void parse(JsonParser jp) throws JsonParseException, IOException {
		checkStartObject(jp);
		parseInfoObject(jp);
	}

	/**
	 * Expects the parser on the object's START_OBJECT token, which is where parseOptions in
	 * BookingInfoSubmission leaves it. Unknown fields are skipped, and a missing value or label
	 * stays null.
	 */
	public void parseInfoObject(JsonParser jp) throws JsonParseException, IOException {
	
		JsonToken current = jp.nextToken();
		
		while (current != JsonToken.END_OBJECT) {
			
			String name = jp.getCurrentName();
			
			if(isField("value", name)) {				
				value = readString(jp);		
			} else if(isField("label", name)) {				
				label = readString(jp);				
			} else {
				skip(jp);
			}
			
			current = jp.nextToken();
		}
		
	}	
}
