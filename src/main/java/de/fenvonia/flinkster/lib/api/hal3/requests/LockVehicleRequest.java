/*
 * Requests that a booking's vehicle be locked. The uid given to the constructor is the only field
 * added to the common envelope, and it is also passed to the LockVehicleResponse this request
 * creates.
 */
package de.fenvonia.flinkster.lib.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.lib.api.hal3.responses.HAL3ResponseObject;
import de.fenvonia.flinkster.lib.api.hal3.responses.LockVehicleResponse;

import java.io.IOException;

public class LockVehicleRequest extends HAL3RequestObject {

	private static final long serialVersionUID = -5822848606070023563L;

	private int bookingUID;

	public LockVehicleRequest(int bookingUID) {
		this.bookingUID = bookingUID;
	}

	@Override
	protected void generateRequest(JsonGenerator jsonWriter) throws JsonGenerationException, IOException {
		// Written as a JSON number under "bookingUID", the same key the other booking requests
		// use.
		jsonWriter.writeNumberField("bookingUID", bookingUID);
	}

	@Override
	protected String getFunctionName() {
		return "Api.lockVehicle";
	}

	@Override
	public HAL3ResponseObject getResponseObject() {
		return new LockVehicleResponse(bookingUID);
	}
}
