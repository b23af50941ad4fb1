/*
 * Requests that a booking's vehicle be unlocked. Besides the booking uid, it sends the app PIN
 * given to the constructor; the UnlockVehicleResponse it creates receives only the uid, not the
 * PIN.
 */
package de.fenvonia.flinkster.lib.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.lib.api.hal3.responses.HAL3ResponseObject;
import de.fenvonia.flinkster.lib.api.hal3.responses.UnlockVehicleResponse;

import java.io.IOException;

public class UnlockVehicleRequest extends HAL3RequestObject {

	private static final long serialVersionUID = -5822848606070023563L;

	private int bookingUID;
	
	private String pin;

	public UnlockVehicleRequest(int bookingUID, String pin) {
		this.bookingUID = bookingUID;
		this.pin = pin;
	}

	@Override
	protected void generateRequest(JsonGenerator jsonWriter) throws JsonGenerationException, IOException {
		jsonWriter.writeNumberField("bookingUID", bookingUID);
		// The PIN is sent as a string under "appPIN"; Jackson writes a null pin as a JSON null.
		jsonWriter.writeStringField("appPIN", pin);
	}

	@Override
	protected String getFunctionName() {
		return "Api.unlockVehicle";
	}

	@Override
	public HAL3ResponseObject getResponseObject() {
		return new UnlockVehicleResponse(bookingUID);
	}
}
