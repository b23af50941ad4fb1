/*
 * Holds a detail block for a vehicle occupancy request, carrying a VehicleInfoDetailType under the
 * element vehicle in both directions. readFromResponse reads it when present, and
 * createRequestObject writes it.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListVehicleOccupancyByStationDetailType extends HAL2Object
		implements Serializable {
	private static final long serialVersionUID = 4065853329494651905L;
	public VehicleInfoDetailType vehicle;

	public ListVehicleOccupancyByStationDetailType(SoapObject in) {
		super(in);
	}

	public ListVehicleOccupancyByStationDetailType() {
	}

	@Override
	protected String getDefaultName() {
		return "ListVehicleOccupancyByStationDetailType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		SoapObject vehicleObject = (SoapObject) response
				.getPropertyOrNull("vehicle");
		if (vehicleObject != null) {
			this.vehicle = new VehicleInfoDetailType(vehicleObject);
		}
	}

	@Override
	public void createRequestObject(SoapObject out) {
		// vehicle must be set before building a request, since it is written without a null check,
		// whereas readFromResponse tolerates its absence.
		out.addProperty("vehicle", this.vehicle.createRequestObject());
	}

}
