/*
 * Reads a flat JSON object such as {"successful": true} into one flag that tells whether the
 * booking given at construction has lock control, and logs the result with that booking id.
 */
package de.fenvonia.flinkster.lib.api.hal3.responses;

import com.seltetec.core.logging.TraceLog;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class HasBookingVehicleLockControlResponse extends HAL3ResponseObject {
	private static final long serialVersionUID = -1483736666827587L;

	private int bookingUID;
	
	public HasBookingVehicleLockControlResponse(int bookingUID) {
		super();
		this.bookingUID = bookingUID;
	}

	private boolean hasLockStatus;

	@Override
	public boolean parse(JsonParser jp) throws JsonParseException, IOException {


//		{ "successful": true }
		

		while (true) {
			// Tokens are pulled one at a time; the first END_OBJECT or the end of input ends
			// parsing with true, and a missing successful key leaves the flag false.
			JsonToken jsonToken = jp.nextToken();
			if (jsonToken == JsonToken.END_OBJECT || jsonToken == null) {
				return true;
			}

			String name = jp.getCurrentName();

			if ("successful".equals(name)) {
				// Steps from the field name onto its value token so getBooleanValue reads the
				// literal true or false.
				jp.nextToken();
				this.hasLockStatus = jp.getBooleanValue();
				TraceLog.Log("booking " + bookingUID + " has lock " + hasLockStatus);
			}
		}
	}

	public boolean hasLockStatus() {
		return hasLockStatus;
	}

	public int getBookingUID() {
		return bookingUID;
	}
}
