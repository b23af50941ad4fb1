/*
 * Base class for objects that read themselves from a Jackson streaming JsonParser and write
 * themselves to a JsonGenerator. By default, parse returns false and generate writes nothing, so
 * subclasses override whichever direction they support. Each protected read helper first advances
 * the parser by one token and then reads, so the caller leaves the parser on a field name and the
 * helper consumes that field's value.
 */
package de.fenvonia.flinkster.lib.api.hal3;

import com.seltetec.core.DateUtils;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

public abstract class HAL3JSONObject implements Serializable {

	private static final long serialVersionUID = -130486716434058289L;

	public HAL3JSONObject() {
	}

	public boolean parse(final JsonParser jsonParser) throws JsonParseException, IOException {
		return false;
	}

	public void generate(final JsonGenerator jsonWriter) throws JsonGenerationException, IOException {
	}

	/**
	 * Skips the whole nested object only when the parser sits on its opening brace; on any other
	 * token the parser does not move.
	 */
	protected void skipOpeningInfo(JsonParser jsonParser) throws JsonParseException, IOException {
		if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
		}
	}

	/**
	 * Advances to the value token and passes its text to the string overload, so an empty value
	 * gives null rather than a Calendar.
	 */
	protected Calendar readDate(final JsonParser jsonParser) throws JsonParseException, IOException {
		jsonParser.nextToken();
		return readDate(jsonParser.getText());
	}

	protected String readString(final JsonParser jsonParser) throws JsonParseException, IOException {
		jsonParser.nextToken();
		return jsonParser.getText();
	}

	/**
	 * Parses the token text instead of using the numeric accessor, so a quoted "42" also reads as
	 * 42, while non-numeric text throws NumberFormatException.
	 */
	protected int readInt(final JsonParser jsonParser) throws JsonParseException, IOException {
		jsonParser.nextToken();
		return Integer.parseInt(jsonParser.getText());
	}

	protected float readFloat(final JsonParser jsonParser) throws JsonParseException, IOException {
		jsonParser.nextToken();
		return jsonParser.getFloatValue();
	}

	/**
	 * Returns null for a null or empty string, and also when ISO 8601 parsing fails after printing
	 * the stack trace, so callers must handle null.
	 */
	protected Calendar readDate(final String dateString) {
		Calendar cal = null;
		if (dateString != null && dateString.length() != 0) {
			try {
				cal = DateUtils.fromISO8601(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return cal;
	}
}
