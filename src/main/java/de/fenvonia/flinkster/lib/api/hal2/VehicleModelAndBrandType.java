/*
 * Carries a vehicle's model and brand strings, read from a HAL 2 SOAP response.
 * VehicleInfoType.displayModelAndBrand shows only the model.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class VehicleModelAndBrandType extends HAL2Object implements Serializable {
	private static final long  serialVersionUID	= 4481450272285664819L;
	// intrinsic state
	public String model;
	public String brand;

	public VehicleModelAndBrandType(SoapObject response) {
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		// Both tags use the plain string getter, unlike the OrNull getter used for licensePlate in
		// VehicleInfoType.
		model = response.getStringProperty("model");
		brand = response.getStringProperty("brand");
	}

	@Override
	protected String getDefaultName() {
		return "VehicleModelAndBrandType";
	}

}
