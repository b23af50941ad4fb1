/*
 * Builds the request for the occupancy of given vehicles at one station within a time window.
 * createRequestObject writes technicalUser, the optional customer, one vehicleUID element per id,
 * stationUID, begin, end and the optional detail, in that order.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class ListVehicleOccupancyByStationRequestType extends HAL2Object
		implements Serializable {
	private static final long serialVersionUID = -95958764303845627L;
	public Calendar begin;
	public ListVehicleOccupancyByStationDetailType detail;
	public Calendar end;
	public int stationUID;
	public UserAuthentificationType technicalUser;
	public ArrayList<Integer> vehicleUIDs;

	public ListVehicleOccupancyByStationRequestType(SoapObject in) {
		super(in);
	}

	/**
	 * Convenience constructor for a single vehicle, producing a one-element vehicleUIDs list;
	 * technicalUser, begin and end still have to be assigned before createRequestObject.
	 */
	public ListVehicleOccupancyByStationRequestType(int stationUID,
			int vehicleUID) {
		this.stationUID = stationUID;
		this.vehicleUIDs = new ArrayList<Integer>(1);
		this.vehicleUIDs.add(vehicleUID);
	}

	@Override
	protected String getDefaultName() {
		return "ListVehicleOccupancyByStationRequestType";
	}

	@Override
	public void createRequestObject(SoapObject out) {
		// technicalUser, vehicleUIDs, begin and end are used without null checks and must be set
		// first, while customer and detail go through addOptionalProperty.
		out.addProperty("technicalUser",
				this.technicalUser.createRequestObject());
		addOptionalProperty("customer", this.customer, out);

		for (Integer id : this.vehicleUIDs) {
			out.addProperty("vehicleUID", Integer.toString(id));
		}
		out.addProperty("stationUID", Integer.toString(this.stationUID));
		out.addProperty("begin", dateRequestString(this.begin));
		out.addProperty("end", dateRequestString(this.end));
		addOptionalProperty("detail", this.detail, out);
	}

}
