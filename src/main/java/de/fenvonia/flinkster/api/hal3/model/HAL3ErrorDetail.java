/*
 * One error entry of a server fault. parse reads errorCode, errorText and errorAddtext from a JSON
 * object and, as soon as the code is read, maps it through errorTextId to an Android string
 * resource id kept in userErrorTextId. HAL3Error collects these entries and exposes the first
 * one's code and text id.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.melbevan.carsharing.R;

import java.io.IOException;

public class HAL3ErrorDetail extends HAL3ModelObject {

	public int errorCode;
	public int userErrorTextId;
	public String errorText;
	public String errorAddtext;

	public int getErrorCode() {
		return errorCode;
	}

	public int getUserErrorTextId() {
		return userErrorTextId;
	}

	@Override
	public void parse(JsonParser parser) throws JsonParseException, IOException {
		JsonToken current;
		current = parser.nextToken();
		while (current != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if ("errorCode".equals(name)) {
				parser.nextToken();
				this.errorCode = parser.getIntValue();
				// The text id is derived here rather than on access, so it is only set when an
				// errorCode field appears; without that field both values stay 0.
				this.userErrorTextId = errorTextId(errorCode);
			} else if ("errorText".equals(name)) {
				parser.nextToken();
				this.errorText = parser.getValueAsString();
			} else if ("errorAddtext".equals(name)) {
				parser.nextToken();
				this.errorAddtext = parser.getValueAsString();
			}
			current = parser.nextToken();
		}
	}

	/**
	 * Maps a server code to a string resource id; for example, 2003 gives R.string.error_2003.
	 * Both -7 and 1337 resolve to the same resource. A code without a case, such as 11, gives 0,
	 * the same value HAL3Error reports when there are no details, so callers can treat 0 as
	 * meaning no user text.
	 */
	private int errorTextId(int errorCode) {
		int userErrorText;
		switch (errorCode) 
		{
		case 1:
			userErrorText = R.string.error_1;
			break;
		case 2:
			userErrorText = R.string.error_2;
			break;
		case 3:
			userErrorText = R.string.error_3;
			break;
		case 4:
			userErrorText = R.string.error_4;
			break;
		case 5:
			userErrorText = R.string.error_5;
			break;
		case 6:
			userErrorText = R.string.error_6;
			break;
		case 7:
			userErrorText = R.string.error_7;
			break;
		case 8:
			userErrorText = R.string.error_8;
			break;
		case 9:
			userErrorText = R.string.error_9;
			break;
		case 10:
			userErrorText = R.string.error_10;
			break;
		case 16:
			userErrorText = R.string.error_16;
			break;
		case -7:
			userErrorText = R.string.error_1337;
			break;
		case 1337:
			userErrorText = R.string.error_1337;
			break;
		case 128:
			userErrorText = R.string.error_128;
			break;
		case 133:
			userErrorText = R.string.error_133;
			break;
		case 134:
			userErrorText = R.string.error_134;
			break;
		case 143:
			userErrorText = R.string.error_143;
			break;
		case 146:
			userErrorText = R.string.error_146;
			break;
		case 2000:
			userErrorText = R.string.error_2000;
			break;
		case 2002:
			userErrorText = R.string.error_2002;
			break;
		case 2003:
			userErrorText = R.string.error_2003;
			break;
		case 2004:
			userErrorText = R.string.error_2004;
			break;
		case 2007:
			userErrorText = R.string.error_2007;
			break;
		case 3000:
			userErrorText = R.string.error_3000;
			break;
		case 3001:
			userErrorText = R.string.error_3001;
			break;
		case 3002:
			userErrorText = R.string.error_3002;
			break;
		case 3003:
			userErrorText = R.string.error_3003;
			break;
		case 10000:
			userErrorText = R.string.error_10000;
			break;
		default:
			userErrorText = 0;
			break;
		}
		
		return userErrorText;
	}
}
