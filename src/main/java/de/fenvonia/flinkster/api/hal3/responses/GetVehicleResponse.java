/*
 * Response carrying one vehicle: parseResult gives the parser to a new Vehicle, and getVehicle
 * returns null until parse has run.
 */
package de.fenvonia.flinkster.api.hal3.responses;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import de.fenvonia.flinkster.api.hal3.model.Vehicle;

import java.io.IOException;

public class GetVehicleResponse extends HAL3ResponseObject {
	private Vehicle vehicle;

	public Vehicle getVehicle() {
		return vehicle;
	}

	@Override
	protected void parseResult(JsonParser parser) throws JsonParseException,
			IOException {

		this.vehicle = new Vehicle();
		vehicle.parse(parser);
	}

}
