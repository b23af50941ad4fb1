/*
 * Selects which city details a city listing should return. On requests it adds a city child only
 * when city is set. On replies it rebuilds city from a city child when one is present.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListAvailableCitiesDetailType extends HAL2Object implements
		Serializable {

	private static final long serialVersionUID = 7408054755163890018L;

	public CityInfoDetailType city;

	public ListAvailableCitiesDetailType(SoapObject response) {
		super(response);
	}

	public ListAvailableCitiesDetailType() {
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		SoapObject cityResponse = (SoapObject) response
				.getPropertyOrNull("city");
		if (cityResponse != null)
			this.city = new CityInfoDetailType(cityResponse);
	}

	@Override
	public void createRequestObject(SoapObject so) {
		// With city null, the detail element is written with no children.
		if (city != null)
			so.addProperty("city", city.createRequestObject());
	}

	@Override
	protected String getDefaultName() {
		return "ListAvailableCitiesDetailType";
	}
}
