/*
 * Represents a server fault. parse reads faultCode and faultString and hands the detail field to
 * parseDetails, which fills a list of HAL3ErrorDetail entries; the getters then expose the first
 * entry's code and mapped text id. equals and hashCode combine fault code, fault string and that
 * text id, so other detail fields play no part in equality.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Deprecated
public class HAL3Error extends HAL3ModelObject {

	private String faultCode;
	private String faultString;
	private ArrayList<HAL3ErrorDetail> details;
	
	public HAL3Error() {
	}
	
	public HAL3Error(String faultString) {
		this.faultString = faultString;
	}
	
	public HAL3Error(String faultCode, String faultString) {
		this.faultCode = faultCode;
		this.faultString = faultString;
	}

	/**
	 * Only the first detail counts; with no details parsed the result is 0, the same value used
	 * for an unknown code.
	 */
	public int getErrorCode() {
		if (details != null && details.size() > 0) {
			return details.get(0).getErrorCode();
		}
		return 0;
	}

	public int getUserErrorTextId() {
		if (details != null && details.size() > 0) {
			return details.get(0).getUserErrorTextId();
		}
		return 0;
	}
	
	/**
	 * Marks this object as a warning by setting both fault fields to the same literal, so two
	 * warnings without details compare equal.
	 */
	public void parseWarning() throws IOException {
		this.faultCode = "warning";
		this.faultString = "warning";
	}

	@Override
	public void parse(JsonParser parser) throws IOException {
		// Starts from the current token instead of advancing, so the caller must leave the parser
		// inside the error object.
		JsonToken current = parser.getCurrentToken();
		while (current != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if ("faultCode".equals(name)) {
				parser.nextToken();
				this.faultCode = parser.getValueAsString();
			} else if ("faultString".equals(name)) {
				parser.nextToken();
				this.faultString = parser.getValueAsString();
			} else if ("detail".equals(name)) {
				parseDetails(parser);
			}
			current = parser.nextToken();
		}
	}
	
	/**
	 * Replaces any earlier details, then parses entries with a fresh HAL3ErrorDetail each until
	 * END_ARRAY; a JsonParseException while advancing ends the list and keeps the entries already
	 * read.
	 */
	private void parseDetails(JsonParser parser) throws IOException {
		details = new ArrayList<>(2);
		JsonToken current;
		current = parser.nextToken();
		do {
			if (current == JsonToken.END_ARRAY) {
				break;
			}
			HAL3ErrorDetail detail = new HAL3ErrorDetail();
			detail.parse(parser);
			details.add(detail);
			try {
				current = parser.nextToken();
			} catch (JsonParseException e) {
				break;
			}
		} while (true);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof HAL3Error)) {
			return false;
		}
		HAL3Error other = (HAL3Error) o;
		return StringUtils.equalsIgnoreCase(getFaultCode(), other.getFaultCode()) &&
				StringUtils.equalsIgnoreCase(getFaultString(), other.getFaultString()) &&
				getUserErrorTextId() == other.getUserErrorTextId();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
				.append(getFaultCode())
				.append(getFaultString())
				.append(getUserErrorTextId())
				.build();
	}

	public String getFaultString() {
		return faultString;
	}

	public String getFaultCode() {
		return faultCode;
	}
}
