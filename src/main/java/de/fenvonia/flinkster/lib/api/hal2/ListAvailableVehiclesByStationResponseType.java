/*
 * Holds the top-level result of the available-vehicles-by-station call. readFromResponse turns
 * each stationAndVehicles element into a ListAvailableVehiclesByStationResponseListeType, which in
 * turn parses its station and vehicles. It also keeps any warnings the response carries.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByStationResponseType extends HAL2Object
		implements Serializable {
	private static final long serialVersionUID = 6122941530753577842L;
	public ArrayList<ListAvailableVehiclesByStationResponseListeType> stationAndVehicles;
	public HalWarningListType warnings;

	public ListAvailableVehiclesByStationResponseType(SoapObject in) {
		super(in);
	}

	public ListAvailableVehiclesByStationResponseType() {

	}

	@Override
	protected String getDefaultName() {
		return "ListAvailableVehiclesByStationResponseType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {

		// A new list is created on every read, so repeated parsing does not pile up entries and
		// the field is empty, not null, when no station matches.
		this.stationAndVehicles = new ArrayList<ListAvailableVehiclesByStationResponseListeType>(
				0);
		for (SoapObject stationAndVehiclesResponse : response
				.getPropertyList("stationAndVehicles")) {
			this.stationAndVehicles
					.add(new ListAvailableVehiclesByStationResponseListeType(
							stationAndVehiclesResponse));
		}
		SoapObject warningsResponse = (SoapObject) response
				.getPropertyOrNull("warnings");
		// warnings stays null unless the response carries a warnings element.
		if (warningsResponse != null) {
			this.warnings = new HalWarningListType(warningsResponse);
		}
	}

}
