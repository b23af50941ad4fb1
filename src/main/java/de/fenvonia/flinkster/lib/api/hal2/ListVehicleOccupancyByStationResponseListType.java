/*
 * Holds one vehicle with its occupancy entries, parsed by readFromResponse from a single
 * vehicleAndOccupancies element.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListVehicleOccupancyByStationResponseListType extends HAL2Object
		implements Serializable {
	private static final long serialVersionUID = 502674701610662934L;
	public ArrayList<StationOccupancyInfoType> occupancies;
	public VehicleInfoType vehicle;

	public ListVehicleOccupancyByStationResponseListType(SoapObject in) {
		super(in);
	}

	@Override
	protected String getDefaultName() {
		return "ListVehicleOccupancyByStationResponseListType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		SoapObject vehicleObject = (SoapObject) response
				.getPropertyOrNull("vehicle");
		// vehicle stays null when the element is absent.
		if (vehicleObject != null) {
			this.vehicle = new VehicleInfoType(vehicleObject);
		}
		// occupancies is always replaced by a fresh list with one StationOccupancyInfoType per
		// occupancy element, so it is empty when there are none.
		this.occupancies = new ArrayList<StationOccupancyInfoType>(0);
		for (SoapObject occupancyObject : response
				.getPropertyList("occupancy")) {
			this.occupancies
					.add(new StationOccupancyInfoType(occupancyObject));
		}
	}

}
