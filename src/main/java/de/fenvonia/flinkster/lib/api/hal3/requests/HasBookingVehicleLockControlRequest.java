/*
 * Asks whether a booking has vehicle lock control. The booking uid given to the constructor is
 * sent as the only request field and is also handed to the response object this request creates.
 */
package de.fenvonia.flinkster.lib.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.lib.api.hal3.responses.HAL3ResponseObject;
import de.fenvonia.flinkster.lib.api.hal3.responses.HasBookingVehicleLockControlResponse;

import java.io.IOException;

public class HasBookingVehicleLockControlRequest extends HAL3RequestObject {

	private static final long serialVersionUID = -2844993934874014712L;

	private int bookingUID;

	public HasBookingVehicleLockControlRequest(final int uid) {
		bookingUID = uid;
	}

	@Override
	protected void generateRequest(JsonGenerator jsonWriter) throws JsonGenerationException, IOException {
		jsonWriter.writeNumberField("bookingUID", bookingUID);
	}

	@Override
	protected String getFunctionName() {
		return "Api.hasBookingVehicleLockControl";
	}

	@Override
	public HAL3ResponseObject getResponseObject() {
		// Each call creates a new response that carries the same uid.
		return new HasBookingVehicleLockControlResponse(bookingUID);
	}
}
