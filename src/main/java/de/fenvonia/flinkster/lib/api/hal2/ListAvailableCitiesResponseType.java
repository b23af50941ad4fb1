/*
 * Reads a city listing reply into two lists of CityInfoType, each in reply order: cities from city
 * children and franchiseCities from franchiseCity children. It also reads an optional warnings
 * block.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableCitiesResponseType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = -1495622484282306498L;

	public ArrayList<CityInfoType> cities;
	public ArrayList<CityInfoType> franchiseCities;
	public HalWarningListType warnings;

	public ListAvailableCitiesResponseType(SoapObject response) {
		super(response);
	}

	public ListAvailableCitiesResponseType() {
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		// Both lists are created before their loops, so each is empty rather than null when the
		// reply lacks that kind of child.
		this.cities = new ArrayList<CityInfoType>(0);
		List<SoapObject> soapCities = response.getPropertyList("city");
		for (SoapObject so : soapCities)
			this.cities.add(new CityInfoType(so));

		this.franchiseCities = new ArrayList<CityInfoType>(0);
		soapCities = response.getPropertyList("franchiseCity");
		for (SoapObject so : soapCities)
			this.franchiseCities.add(new CityInfoType(so));

		// Warnings stay null when the reply has no warnings child.
		SoapObject warningsResponse = (SoapObject) response
				.getPropertyOrNull("warnings");
		if (warningsResponse != null)
			this.warnings = new HalWarningListType(warningsResponse);
	}

	@Override
	protected String getDefaultName() {
		return "ListAvailableCitiesResponseType";
	}
}
