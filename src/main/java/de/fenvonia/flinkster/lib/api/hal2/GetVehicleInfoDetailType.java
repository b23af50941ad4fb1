/*
 * Selects which vehicle details a vehicle-info call should return. The vehicle field, a
 * VehicleInfoDetailType, is read from a vehicle child of a reply when present. On requests it is
 * written through the inherited addOptionalProperty helper.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class GetVehicleInfoDetailType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = 1326696341223932821L;

	public VehicleInfoDetailType vehicle;

	public GetVehicleInfoDetailType(SoapObject response) {
		super(response);
	}

	/**
	 * Leaves vehicle null, for building a request from code.
	 */
	public GetVehicleInfoDetailType() {
	}

	@Override
	protected void readFromResponse(SoapObject response) {

		SoapObject vehicleResponse = (SoapObject) response
				.getPropertyOrNull("vehicle");
		if (vehicleResponse != null)
			this.vehicle = new VehicleInfoDetailType(vehicleResponse);

	}

	@Override
	public void createRequestObject(SoapObject so) {
		this.addOptionalProperty("vehicle", vehicle, so);
	}

	@Override
	protected String getDefaultName() {
		return "GetVehicleInfoDetailType";
	}
}
