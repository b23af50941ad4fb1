/*
 * Reads a station-info reply into a list of StationInfoType, one per station child in reply order,
 * and an optional warnings block that stays null when absent.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetStationInfoResponseType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = -5914225483389188634L;

	public ArrayList<StationInfoType> stations;
	public HalWarningListType warnings;

	public GetStationInfoResponseType(SoapObject response) {
		super(response);
	}

	public GetStationInfoResponseType() {
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		// Initialised before reading so stations is an empty list rather than null when the reply
		// holds no station child.
		this.stations = new ArrayList<StationInfoType>(0);

		List<SoapObject> stationObjects = response.getPropertyList("station");
		for (SoapObject so : stationObjects) {
			this.stations.add(new StationInfoType(so));
		}

		SoapObject warningsResponse = (SoapObject) response
				.getPropertyOrNull("warnings");
		if (warningsResponse != null)
			this.warnings = new HalWarningListType(warningsResponse);
	}

	@Override
	protected String getDefaultName() {
		return "GetStationInfoResponseType";
	}
}
