/*
 * Parses the reply to a lock request, a flat object like {"successful": true}, into a single flag
 * and logs it with the booking id passed to the constructor; other keys are passed over token by
 * token.
 */
package de.fenvonia.flinkster.lib.api.hal3.responses;

import com.seltetec.core.logging.TraceLog;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class LockVehicleResponse extends HAL3ResponseObject {
	private static final long serialVersionUID = -582019496471766545L;
	
	private boolean successful;
	private int bookingUID;
	
	public LockVehicleResponse(int bookingUID) {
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

			if ("successful".equals(name)) {
				// Moves from the field name to its value token so getBooleanValue reads the
				// literal, leaving successful false when the key is absent.
				jp.nextToken();
				this.successful = jp.getBooleanValue();
				TraceLog.Log("booking " + bookingUID + " lock started " + successful);
			}
		}
	}
}
