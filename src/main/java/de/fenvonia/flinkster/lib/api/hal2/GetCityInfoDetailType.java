/*
 * Holds the optional city detail selector, parsed into a CityInfoDetailType only when the response
 * carries a city element and otherwise left null. It is the type of the detail field of
 * GetCityInfoRequestType.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element GetCityInfoDetailType
 * 
 * 
 */
public class GetCityInfoDetailType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -8835858665471275673L;

	/**
	 * Stadtsdaten (optional)
	 */
	public CityInfoDetailType city;

	public GetCityInfoDetailType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		SoapObject city_object = (SoapObject)response.getPropertyOrNull("city");
		if(city_object != null)
		{
			city = new CityInfoDetailType(city_object);
		}
	}

	@Override
	protected String getDefaultName()
	{
		return "GetCityInfoDetailType";
	}
}
