/*
 * Reads one entry of an error's detail array into a numeric code, a text and an additional text,
 * filling each from its matching field name. Fields with other names are not stored.
 */
package de.fenvonia.flinkster.lib.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class HAL3ErrorDetail extends HAL3ModelObject {

	private static final long serialVersionUID = -4745209937393140772L;

	public int errorCode;

	public String errorText;

	public String errorAddtext;

	public int getErrorCode(){
		return errorCode;
	}

	@Override
	public boolean parse(final JsonParser jsonParser) throws JsonParseException, IOException {
		JsonToken current = jsonParser.nextToken();
		while (current != JsonToken.END_OBJECT) {
			if (current == null) {
				break;
			}

			final String tokenName = jsonParser.getCurrentName();
			if ("errorCode".equals(tokenName)) {
				jsonParser.nextToken();
				errorCode = jsonParser.getIntValue();
			} else if ("errorText".equals(tokenName)) {
				jsonParser.nextToken();
				errorText = jsonParser.getValueAsString();
			} else if ("errorAddtext".equals(tokenName)) {
				jsonParser.nextToken();
				errorAddtext = jsonParser.getValueAsString();
			}

			current = jsonParser.nextToken();
		}

		return true;
	}

}
