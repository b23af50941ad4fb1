/*
 * Reads a vehicle-info reply into a list of VehicleInfoType, one per vehicle child in reply order,
 * and an optional warnings block that stays null when absent.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetVehicleInfoResponseType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = -4183732926282937718L;

	public ArrayList<VehicleInfoType> vehicles;
	public HalWarningListType warnings;

	public GetVehicleInfoResponseType(SoapObject response) {
		super(response);
	}

	public GetVehicleInfoResponseType() {
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		// Initialised first so vehicles is an empty list, not null, when the reply has no vehicle
		// child.
		this.vehicles = new ArrayList<VehicleInfoType>(0);

		List<SoapObject> vehicleObjects = response.getPropertyList("vehicle");
		for (SoapObject so : vehicleObjects) {
			this.vehicles.add(new VehicleInfoType(so));
		}

		SoapObject warningsResponse = (SoapObject) response
				.getPropertyOrNull("warnings");
		if (warningsResponse != null)
			this.warnings = new HalWarningListType(warningsResponse);
	}

	@Override
	protected String getDefaultName() {
		return "GetVehicleInfoResponseType";
	}
}
