/*
 * Shared base for HAL3 model objects that read themselves from a streaming Jackson parser and
 * write themselves to a generator. Subclasses override parse and generate and build them from the
 * protected helpers. Nearly every read helper first advances one token and then reads, so the
 * caller must stand on the field name. Geometry parsing handles a GeoJSON-like object whose "type"
 * picks how "coordinates" is read, as one [lng, lat] pair or as rings of such pairs.
 */
package de.fenvonia.flinkster.api.hal3;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.api.hal3.model.FLatLng;
import de.fenvonia.flinkster.api.hal3.model.Geometry;
import de.fenvonia.flinkster.utils.DateUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class HAL3JSONObject implements Serializable {

	public HAL3JSONObject() {
	}

	// ============================================================================
	//                              READING/PARSING
	// ============================================================================
	
	protected void checkStartObject(JsonParser jp) throws IOException {
		// Advances the parser itself, so the caller must stand just before the expected '{'.
		JsonToken current = jp.nextToken();
		if (current != JsonToken.START_OBJECT) {
			throw new JsonParseException("Expected object start", jp.getCurrentLocation());
		}
	}

	protected void checkStartArray(JsonParser jp) throws IOException {
		JsonToken current = jp.nextToken();
		if (current != JsonToken.START_ARRAY) {
			throw new JsonParseException("Expected array start", jp.getCurrentLocation());
		}
	}

	protected boolean isField(String fieldName, String name) {
		// The literal is passed as fieldName at the call sites, so a null name from the parser
		// gives false.
		return fieldName.equalsIgnoreCase(name);
	}
	
	protected void skip(JsonParser jp) throws IOException {
		jp.skipChildren();
	}
	
	protected Calendar readDate(JsonParser jp) throws JsonParseException, IOException {
		jp.nextToken();
		return readDate(jp.getText());
	}
	
	protected boolean readBoolean(JsonParser jp) throws JsonParseException, IOException {
		jp.nextToken();
		// Any value that cannot be turned into a boolean gives false.
		return jp.getValueAsBoolean(false);
	}
	
	protected String readString(JsonParser jp) throws JsonParseException, IOException {
		jp.nextToken();
		return jp.getText();
	}
	
	protected String readStringOrEmpty(JsonParser jp) throws IOException {
		jp.nextToken();
		// A null or non-scalar value gives "" where readStringOrNull gives null.
		return jp.getValueAsString("");
	}
	
	protected String readStringOrNull(JsonParser jp) throws JsonParseException, IOException {
		jp.nextToken();
		return jp.getValueAsString();
	}
	
	/**
	 * Parses with the device's default-locale NumberFormat, so separators follow the locale; with
	 * '.' as the decimal mark "3.7" gives 3 because intValue truncates. Null, empty or unparsable
	 * text gives 0, and a failure only prints a stack trace.
	 */
	private int parseIntFromFieldValue(String value) {
		int result = 0;
		if (value != null && value.length() != 0) {
			NumberFormat nf = NumberFormat.getInstance();
			try{
				Number n = nf.parse(value);
				if (n != null) {
					result = n.intValue();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
	
	protected int readInt(JsonParser jp) throws JsonParseException,	IOException {
		jp.nextToken();
		return parseIntFromFieldValue(jp.getText());
	}
	
	protected Integer readInteger(JsonParser jp) throws JsonParseException, IOException {
		jp.nextToken();
		// The result is never null: a JSON null goes through getValueAsString as null and comes
		// back as 0.
		return parseIntFromFieldValue(jp.getValueAsString());
	}
	
	protected float readFloat(JsonParser jp) throws JsonParseException, IOException {
		jp.nextToken();
		// Unlike the string-based readers, this expects a numeric token.
		return jp.getFloatValue();
	}
	
	protected double readDouble(JsonParser jp) throws JsonParseException, IOException {
		jp.nextToken();
		return jp.getDoubleValue();
	}
	
	/**
	 * The value is sent as text here; text that Double.valueOf rejects, or null, gives 0.0.
	 */
	protected double readStringDouble(JsonParser jp) throws JsonParseException, IOException {
		String s = readString(jp);
		Double value = 0.0;
		try {
			value = Double.valueOf(s);
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * Hook for subclasses; the base version reads nothing.
	 */
	@SuppressWarnings("unused")
	public void parse(JsonParser jp) throws JsonParseException, IOException {
	}

	/**
	 * Reads an object like {"lat": "52.5", "lon": "13.4"}, matching keys without regard to case;
	 * unknown keys have their values stepped onto and skipped.
	 */
	protected FLatLng parseGeoPos(JsonParser jp) throws JsonParseException, IOException {
		checkStartObject(jp); // begin-object {
		JsonToken current = jp.nextToken();
		double lng = 0;
		double lat = 0;
		while (current != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			if (isField("lon", name)) {
				lng = readStringDouble(jp);
			} else if (isField("lat", name)) {
				lat = readStringDouble(jp);
			} else {
				jp.nextToken();
				skip(jp);
			}
			current = jp.nextToken();
		}
		// A zero latitude or a zero longitude, such as a missing key, gives null instead of a
		// position.
		if (lat != 0 && lng != 0) {
			return new FLatLng(lat, lng);
		}
		return null;
	}
	
	/**
	 * Null, empty or non-ISO-8601 text gives null.
	 */
	protected Calendar readDate(String valueAsString) {
		if (valueAsString != null && valueAsString.length() != 0) {
			try {
				return DateUtils.fromISO8601(valueAsString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads the pair in longitude, latitude order, so [13.4, 52.5] gives FLatLng(52.5, 13.4); the
	 * loop ends when the token after the second number is the closing ']'.
	 */
	protected FLatLng parsePoint(JsonParser jp) throws JsonParseException, IOException {
		checkStartArray(jp);
		JsonToken current = jp.getCurrentToken();
		double lng = 0;
		double lat = 0;
		while (current != JsonToken.END_ARRAY) {
			lng = readDouble(jp);
			lat = readDouble(jp);
			
			current = jp.nextToken();
		}
		return new FLatLng(lat, lng);
	}
	
	protected void parsePolygonCoordinates(JsonParser jp,
			ArrayList<ArrayList<FLatLng>> result) throws JsonParseException, IOException {

		// Expects three levels: outer array, ring arrays and [lng, lat] pairs; [[[13.0, 52.0],
		// [13.1, 52.1]]] gives one region of two points.
		checkStartArray(jp); // begin coordinates [ [ [52.0, 14.0], [52.1, 14.1], ...
		JsonToken current = jp.getCurrentToken();
		checkStartArray(jp); // begin area [ [52.0, 14.0], [52.1, 14.1], ...
		while (current != JsonToken.END_ARRAY) {
			ArrayList<FLatLng> region = new ArrayList<FLatLng>();
			checkStartArray(jp); // begin latlng
			while (current != JsonToken.END_ARRAY) {
				double lng = readDouble(jp);
				double lat = readDouble(jp);
				FLatLng pos = new FLatLng(lat, lng);
				region.add(pos);
				
				// Each pair must hold exactly two numbers; a third value makes this throw.
				if (jp.nextToken() != JsonToken.END_ARRAY) { // end latlng
					throw new JsonParseException("Expected array end", jp.getCurrentLocation());
				}
				// Steps onto either the next pair's '[', which the next readDouble steps past, or
				// the ring's ']', which ends the inner loop.
				current = jp.nextToken();
			}
			result.add(region);
			// A '[' here opens another ring, which the outer loop checks with checkStartArray; a
			// ']' closes the coordinate array.
			current = jp.nextToken(); // begin new latlng or coordinates end
		}
	}
	
	protected Geometry parseGeometry(JsonParser jp) throws JsonParseException, IOException {
		ArrayList<ArrayList<FLatLng>> result = new ArrayList<ArrayList<FLatLng>>();
		checkStartObject(jp);

		JsonToken current = jp.nextToken();
		String type = null;
		FLatLng point = null;
		while (current != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			if (isField("type", name)) {
				type = readString(jp);
			} else if (isField("coordinates", name)) {
				// "type" must come before "coordinates" in the object, because its value chooses
				// the reader.
				if (type.equalsIgnoreCase("point")) {
					point = parsePoint(jp);
				} else if (type.equalsIgnoreCase("Polygon")) {
					parsePolygonCoordinates(jp, result);
				}
			} else {
				skip(jp);
			}
			current = jp.nextToken();
		}
		if (type.equalsIgnoreCase("point")) {
			return new Geometry(type, point);
		}
		// Any type other than point, including one whose coordinates were not read, returns the
		// list of rings, which may be empty.
		return new Geometry(type, result);
	}
	
	/**
	 * Same loop as parseGeometry, but "coordinates" is always read as a single point, whatever the
	 * type.
	 */
	protected Geometry parsePointGeometry(JsonParser jp) throws IOException {
		checkStartObject(jp);

		JsonToken current = jp.nextToken();
		String type = null;
		FLatLng point = null;
		while (current != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			if (isField("type", name)) {
				type = readString(jp);
			} else if (isField("coordinates", name)) {
				point = parsePoint(jp);
			} else {
				skip(jp);
			}
			current = jp.nextToken();
		}
		return new Geometry(type, point);
	}


	// ============================================================================
	//                              WRITING/GENERATING
	// ============================================================================
	
	@SuppressWarnings("unused")
	public void generate(JsonGenerator gen) throws JsonGenerationException,
			IOException {

	}

	protected void writeOptionalStringField(JsonGenerator gen, String propertyName, String value) throws IOException {
		if (value != null) {
			gen.writeStringField(propertyName, value);
		}
	}

	/**
	 * Writes a string id as a JSON number; the value must be decimal integer text, or
	 * Integer.valueOf throws NumberFormatException.
	 */
	protected void writeOptionalUIDField(JsonGenerator gen, String propertyName, String value) throws IOException {
		if (value != null) {
			gen.writeNumberField(propertyName, Integer.valueOf(value));
		}
	}
	
}
