/*
 * Request for the lock status of a booking's vehicle. It adds only the booking's uid to the common
 * envelope and creates a GetVehicleLockStatusResponse to read the reply into.
 */
package de.fenvonia.flinkster.lib.api.hal3.requests;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal3.responses.GetVehicleLockStatusResponse;
import de.fenvonia.flinkster.lib.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;

public class GetVehicleLockStatusRequest extends HAL3RequestObject {

	private static final long serialVersionUID = -5822848606070023563L;

	/**
	 * generateRequest reads only this object's uid, so it must be set through the second
	 * constructor before generate runs.
	 */
	private BookingInfoType bookingInfo;

	public GetVehicleLockStatusRequest() {

	}

	public GetVehicleLockStatusRequest(BookingInfoType bookingInfo) {
		this.bookingInfo = bookingInfo;
	}

	@Override
	protected void generateRequest(JsonGenerator jsonWriter) throws JsonGenerationException, IOException {
		jsonWriter.writeNumberField("bookingUID", bookingInfo.uid);
	}

	@Override
	protected String getFunctionName() {
		return "Api.getVehicleLockStatus";
	}

	@Override
	public HAL3ResponseObject getResponseObject() {
		// Unlike the lock and unlock requests, this response is created without the booking uid.
		return new GetVehicleLockStatusResponse();
	}
}
