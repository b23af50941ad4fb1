/*
 * Builds the request for listing vehicles available at one or more stations. Callers fill the
 * public fields, or use the single-station constructor, and createRequestObject writes them into
 * an outgoing SoapObject. technicalUser is always written and so must be set first. stationUIDs
 * becomes one repeated stationUID element per id. customer and detail are added only when
 * non-null.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableVehiclesByStationRequestType extends HAL2Object implements Serializable {
	private static final long serialVersionUID = 2009813814651911978L;

	public ArrayList<Integer> classUIDs;
	public ListAvailableVehiclesByStationDetailType detail;
	public ArrayList<Integer> stationUIDs;
	public UserAuthentificationType technicalUser;

	public ListAvailableVehiclesByStationRequestType(SoapObject in) {
		super(in);
	}

	public ListAvailableVehiclesByStationRequestType() {

	}

	/**
	 * Seeds a one-element list, so createRequestObject emits exactly one stationUID element for
	 * this station.
	 */
	public ListAvailableVehiclesByStationRequestType(int stationUID) {

		this.stationUIDs = new ArrayList<Integer>(1);
		this.stationUIDs.add(stationUID);
	}

	@Override
	protected String getDefaultName() {
		return "ListAvailableVehiclesByStationRequestType";
	}

	@Override
	public void createRequestObject(SoapObject out) {
		out.addProperty("technicalUser", this.technicalUser.createRequestObject());

		for (Integer id : this.stationUIDs) {
			out.addProperty("stationUID", Integer.toString(id));
		}
		if (this.customer != null) {
			out.addProperty("customer", this.customer.createRequestObject());
		}

		if (this.detail != null) {
			out.addProperty("detail", this.detail.createRequestObject());
		}

	}

}
