/*
 * Parses a city-info reply into a list of cities and optional warnings, in the same way as the
 * booking-info reply.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element GetCityInfoResponseType
 * 
 * 
 */
public class GetCityInfoResponseType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -9097448712418319571L;

	/**
	 * Liste von St√§dten (optional)
	 */
	public ArrayList<CityInfoType> city;
	/**
	 * Warnhinweise (optional)
	 */
	public HalWarningListType warnings;

	public GetCityInfoResponseType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		// The list is created before the loop, so a reply without city elements gives an empty
		// list. Each city element is appended as one CityInfoType, in reply order.
		city = new ArrayList<CityInfoType>(0);
		for (SoapObject o : response.<SoapObject>getPropertyList("city"))
		{
			city.add(new CityInfoType(o));
		}
		// warnings stays null when the element is absent.
		SoapObject warnings_object = (SoapObject)response.getPropertyOrNull("warnings");
		if(warnings_object != null)
		{
			warnings = new HalWarningListType(warnings_object);
		}
	}

	@Override
	protected String getDefaultName()
	{
		return "GetCityInfoResponseType";
	}
}
