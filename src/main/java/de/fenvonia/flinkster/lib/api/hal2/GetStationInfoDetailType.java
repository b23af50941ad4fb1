/*
 * Describes which station details a station-info call should return. On the request side,
 * createRequestObject passes the station field to the inherited addOptionalProperty helper. On the
 * reply side, readFromResponse rebuilds station from a station child when one is present.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class GetStationInfoDetailType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = -5044543441788649645L;

	public StationInfoDetailType station;

	public GetStationInfoDetailType(SoapObject response) {
		super(response);
	}

	/**
	 * Leaves station null, for building a request from code.
	 */
	public GetStationInfoDetailType() {
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		SoapObject stationResponse = (SoapObject) response
				.getPropertyOrNull("station");
		if (stationResponse != null)
			this.station = new StationInfoDetailType(stationResponse);
	}

	@Override
	public void createRequestObject(SoapObject so) {
		this.addOptionalProperty("station", station, so);
	}

	@Override
	protected String getDefaultName() {
		return "GetStationInfoDetailType";
	}
}
