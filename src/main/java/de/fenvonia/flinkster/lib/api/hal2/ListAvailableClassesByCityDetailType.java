/*
 * Reads the detail selection of a class-by-city listing from a reply. city and vehicleClass are
 * each rebuilt from a child of that name when present and left null otherwise. Only a SoapObject
 * constructor and the read path are defined, so instances come from replies.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableClassesByCityDetailType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = -1570688806384499919L;

	public CityInfoDetailType city;
	public ClassInfoDetailType vehicleClass;

	public ListAvailableClassesByCityDetailType(SoapObject response) {
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		SoapObject cityResponse = (SoapObject) response
				.getPropertyOrNull("city");
		if (cityResponse != null)
			this.city = new CityInfoDetailType(cityResponse);
		SoapObject vehicleClassResponse = (SoapObject) response
				.getPropertyOrNull("vehicleClass");
		if (vehicleClassResponse != null)
			this.vehicleClass = new ClassInfoDetailType(vehicleClassResponse);
	}

	@Override
	protected String getDefaultName() {
		return "ListAvailableClassesByCityDetailType";
	}
}
