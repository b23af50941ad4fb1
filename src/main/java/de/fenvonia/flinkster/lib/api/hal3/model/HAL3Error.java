/*
 * Holds a fault returned by the API: a fault code, a fault text and a list of detail entries.
 * parse reads field names until the object closes and hands the "detail" array to parseDetails,
 * which builds one HAL3ErrorDetail per array element.
 */
package de.fenvonia.flinkster.lib.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class HAL3Error extends HAL3ModelObject {

	private static final long serialVersionUID = 1392957952153272275L;

	/**
	 * A detail error code that callers can compare with the value getErrorCode returns.
	 */
	public static final int ApiWrongAppPINException = 3002;

	public String faultCode;

	public String faultString;

	public ArrayList<HAL3ErrorDetail> details;


	/**
	 * Only the first detail's code counts; before parsing, or when there are no details, the
	 * result is 0.
	 */
	public int getErrorCode(){
		if (details != null && details.size() > 0){
			return details.get(0).getErrorCode();
		}
		return 0;
	}

	/**
	 * The caller passes the token it has already read, so the loop examines that token before
	 * advancing. A null token means the input has ended and stops the loop without an error. The
	 * method returns true in every case.
	 */
	public boolean parse(final JsonParser jsonParser, final JsonToken token) throws JsonParseException, IOException {
		JsonToken current = token;
		while (current != JsonToken.END_OBJECT) {
			if (current == null) {
				break;
			}

			final String tokenName = jsonParser.getCurrentName();
			if ("faultCode".equals(tokenName)) {
				jsonParser.nextToken();
				faultCode = jsonParser.getValueAsString();
			} else if ("faultString".equals(tokenName)) {
				jsonParser.nextToken();
				faultString = jsonParser.getValueAsString();
			} else if ("detail".equals(tokenName)) {
				parseDetails(jsonParser);
			}

			current = jsonParser.nextToken();
		}

		return true;
	}

	/**
	 * Replaces any earlier list. Each HAL3ErrorDetail.parse call leaves the parser on that
	 * detail's closing brace, so the next nextToken lands on the following element or on the array
	 * end. A parse error while advancing ends the list with the details collected so far.
	 */
	private void parseDetails(final JsonParser jsonParser) throws JsonParseException, IOException {
		details = new ArrayList<HAL3ErrorDetail>(2);
		JsonToken current = jsonParser.nextToken();
		while (current != JsonToken.END_ARRAY) {
			if (current == null) {
				break;
			}
			final HAL3ErrorDetail detail = new HAL3ErrorDetail();
			if (detail.parse(jsonParser)) {
				details.add(detail);
			} else {
				break;
			}

			try {
				current = jsonParser.nextToken();
			} catch (final JsonParseException e) {
				break;
			}
		}
	}
}
