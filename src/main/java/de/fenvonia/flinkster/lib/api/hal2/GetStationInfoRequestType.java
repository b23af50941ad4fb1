/*
 * Builds a station-info request. createRequestObject writes technicalUser, then one stationUID
 * element per id, then customer and detail through the inherited addOptionalProperty helper.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class GetStationInfoRequestType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = -7439131932010385989L;

	public GetStationInfoDetailType detail;
	public UserAuthentificationType technicalUser;
	public ArrayList<Integer> stationUIDs;

	public GetStationInfoRequestType(SoapObject response) {
		super(response);
	}

	/**
	 * Starts a one-station request; technicalUser is not set here and must be assigned before
	 * createRequestObject, which dereferences it.
	 */
	public GetStationInfoRequestType(int stationId) {
		this.stationUIDs = new ArrayList<Integer>(1);
		this.stationUIDs.add(stationId);
	}

	@Override
	public void createRequestObject(SoapObject so) {
		so.addProperty("technicalUser", this.technicalUser
				.createRequestObject());
		// Each id becomes its own stationUID element as decimal text, so [12, 40] gives two
		// elements, "12" and "40"; a null list adds none.
		if (this.stationUIDs != null)
			for (Integer id : this.stationUIDs) {
				so.addProperty("stationUID", Integer.toString(id));
			}
		this.addOptionalProperty("customer", this.customer, so);
		this.addOptionalProperty("detail", this.detail, so);
	}

	@Override
	protected String getDefaultName() {
		return "GetStationInfoRequestType";
	}
}
