/*
 * Describes one piece of information a booking asks the user to submit: its id, name, description,
 * flags, how it is shown, what kind of value it takes and, optionally, a list of choices. Parsing
 * walks the object's fields. It maps the display and value type strings to enums and builds
 * BookingInfoSelection entries from an options array.
 */
package de.fenvonia.flinkster.api.hal3.model.booking;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.api.hal3.model.HAL3ModelObject;

import java.io.IOException;
import java.util.ArrayList;

public class BookingInfoSubmission extends HAL3ModelObject {

	private String uid;
	private String name;
	private String description;
	private boolean mandatory;
	private boolean readOnly;
	private boolean inquire;
	private BookingInfoDisplayType displayType;
	private BookingInfoValueType valueType;
	private ArrayList<BookingInfoSelection> options;
	private String type;
	
	
	public boolean isNumber() {
		return valueType != null && valueType == BookingInfoValueType.number;
	}
	
	/*
	 * Technical ID
	 */
	public String getUid() {
		return uid;
	}
	
	/*
	 * user readable, e.g. email
	 */
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/*
	 * If option true then submission is mandatory otherwise the submission is optional.
	 */
	public boolean isMandatory() {
		return mandatory;
	}

	public BookingInfoDisplayType getDisplayType() {
		return displayType;
	}

	public BookingInfoValueType getValueType() {
		return valueType;
	}

	/*
	 * Only defined with displayType set to select. Then the array contains all available options. 
	 */
	public ArrayList<BookingInfoSelection> getOptions() {
		return options;
	}
	
	public String getType() {
		return type;
	}

	/**
	 * A null or empty string falls back to input. Any other string must match a constant name
	 * exactly, case included, or valueOf throws IllegalArgumentException.
	 */
	public static BookingInfoDisplayType mapDisplayType(String display) {
		
		return TextUtils.isEmpty(display) ? BookingInfoDisplayType.input : BookingInfoDisplayType.valueOf(display);
	}

	/**
	 * Unlike mapDisplayType there is no fallback, so a null name throws NullPointerException and
	 * an unknown one throws IllegalArgumentException, which propagates out of parseInfoObject.
	 */
	public static BookingInfoValueType mapValueType(String value) {
		return BookingInfoValueType.valueOf(value);
	}

	@Override
	public void parse(JsonParser jp) throws JsonParseException, IOException {
		checkStartObject(jp);

		parseInfoObject(jp);

		// Steps past the END_OBJECT that parseInfoObject stops on, so the caller resumes at the
		// token after this object.
		jp.nextToken();
	}

	public void parseInfoObject(JsonParser jp) throws JsonParseException, IOException {
		
		JsonToken current = jp.nextToken();
		
		while (current != JsonToken.END_OBJECT) {
			
			String name = jp.getCurrentName();
			
			if(isField("uid", name)) {				
				uid = readString(jp);	
			} else if(isField("name", name)) {				
				this.name = readString(jp);				
			} else if(isField("description", name)) {				
				description = readStringOrNull(jp);				
			} else if(isField("mandatory", name)) {				
				mandatory = readBoolean(jp);				
			} else if(isField("readOnly", name)) {				
				readOnly = readBoolean(jp);				
			} else if(isField("inquire", name)) {				
				inquire = readBoolean(jp);				
			} else if(isField("displayType", name)) {				
				displayType = mapDisplayType(readString(jp));				
			} else if(isField("valueType", name)) {				
				valueType = mapValueType(readString(jp));				
			} else if(isField("options", name)) {				
				parseOptions(jp);				
			} else if(isField("type", name)) {				
				type = readString(jp);				
			} else {
				skip(jp);
			}
			
			current = jp.nextToken();
		}
	}
	
	private void parseOptions(JsonParser jp) throws IOException  {
		
		// The list is reset before reading, so a JSON null yields an empty list, while a
		// submission with no options field keeps null.
		options = new ArrayList<BookingInfoSelection>(0);

		JsonToken current = jp.nextToken();
		
		if (current == JsonToken.VALUE_NULL) {
			// if options == null then we have nothing to do.
			return;
		} else if (current != JsonToken.START_ARRAY) {
            throw new JsonParseException("Expected array start", jp.getCurrentLocation());
        }
		
		// Moves onto the first element's START_OBJECT, or straight to END_ARRAY for [], which
		// leaves the list empty; the loop also stops at the end of input.
		current = jp.nextToken();

		while ((current != null) && (current != JsonToken.END_ARRAY)) {
			BookingInfoSelection selection = new BookingInfoSelection();
			selection.parseInfoObject(jp);
			options.add(selection);
			
			current = jp.nextToken();
		}
	}
}
