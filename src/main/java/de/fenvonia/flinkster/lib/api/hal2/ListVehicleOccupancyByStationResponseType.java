/*
 * Holds the top-level result of the vehicle occupancy call. readFromResponse wraps each
 * vehicleAndOccupancies element in a ListVehicleOccupancyByStationResponseListType, which parses
 * the vehicle and its occupancies. It also keeps any warnings.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListVehicleOccupancyByStationResponseType extends HAL2Object
		implements Serializable {
	private static final long serialVersionUID = -5977236814323788829L;
	public ArrayList<ListVehicleOccupancyByStationResponseListType> vehicleAndOccupancies;
	public HalWarningListType warnings;

	public ListVehicleOccupancyByStationResponseType(SoapObject in) {
		super(in);
	}

	public ListVehicleOccupancyByStationResponseType() {

	}

	@Override
	protected String getDefaultName() {
		return "ListVehicleOccupancyByStationResponseType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		// A new list on every read keeps the field non-null and free of entries left over from an
		// earlier parse; it is empty when no vehicle matches.
		this.vehicleAndOccupancies = new ArrayList<ListVehicleOccupancyByStationResponseListType>(
				0);
		for (SoapObject vehicleAndOccupanciesObject : response
				.getPropertyList("vehicleAndOccupancies")) {
			this.vehicleAndOccupancies
					.add(new ListVehicleOccupancyByStationResponseListType(
							vehicleAndOccupanciesObject));
		}
		SoapObject warningsObject = (SoapObject) response
				.getPropertyOrNull("warnings");
		// warnings remains null when the response has no warnings element.
		if (warningsObject != null) {
			this.warnings = new HalWarningListType(warningsObject);
		}
	}

}
