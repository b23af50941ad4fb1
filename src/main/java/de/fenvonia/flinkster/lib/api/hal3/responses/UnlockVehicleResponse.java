/*
 * Parses the reply to an unlock request into a success flag, and hands every key other than
 * successful to the inherited parseError so the response carries an error.
 */
package de.fenvonia.flinkster.lib.api.hal3.responses;

import com.seltetec.core.logging.TraceLog;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class UnlockVehicleResponse extends HAL3ResponseObject {

	private static final long serialVersionUID = 819517298019627147L;

	private boolean successful;
	private int bookingUID;
	
	public UnlockVehicleResponse(int bookingUID) {
		super();
		this.bookingUID = bookingUID;
	}
	
	public boolean isSuccessful() {
		return successful;
	}
	
	@Override
	public boolean parse(JsonParser jp) throws JsonParseException, IOException {

		
//		{ "successful": true }
		

		while (true) {
			JsonToken jsonToken = jp.nextToken();
			if (jsonToken == JsonToken.END_OBJECT || jsonToken == null) {
				return true;
			}

			String name = jp.getCurrentName();

			// Tokens without a name, such as the root START_OBJECT, are skipped.
			if (name == null) {
				continue;
			}
			else if ("successful".equals(name)) {
				jp.nextToken();
				this.successful = jp.getBooleanValue();
				TraceLog.Log("booking " + bookingUID + " lock started " + successful);
			}			
			else {
				// Any other key, for example {"error": ...}, makes hasError() true, since
				// parseError assigns error before it parses from the current token.
				parseError(jp, jsonToken);
			}
		}
	}
}
