/*
 * Holds one station together with the vehicles available there, filled by readFromResponse from a
 * received SoapObject.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByStationResponseListeType extends HAL2Object
		implements Serializable {
	private static final long serialVersionUID = -5141566932772400016L;
	public StationInfoType station;
	public ArrayList<VehicleInfoType> vehicles;

	public ListAvailableVehiclesByStationResponseListeType(SoapObject in) {
		super(in);
	}

	@Override
	protected String getDefaultName() {
		return "ListAvailableVehiclesByStationResponseListeType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		SoapObject stationResponse = (SoapObject) response
				.getPropertyOrNull("station");
		// station stays null when the response has no station element.
		if (stationResponse != null) {
			this.station = new StationInfoType(stationResponse);
		}
		// The list is rebuilt on every read, so it is empty rather than null when no vehicle
		// elements arrive; each entry wraps one vehicle element in a VehicleInfoType.
		this.vehicles = new ArrayList<VehicleInfoType>(10);
		for (SoapObject vehicleResponse : response.getPropertyList("vehicle")) {
			this.vehicles.add(new VehicleInfoType(vehicleResponse));
		}
	}

}
