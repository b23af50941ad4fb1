/*
 * Reads a single boolean, hideOtherVehicles, from a SOAP response. CustomerInfoDetailType passes
 * it as its optional customerBookingFilterCriteria child when building a request.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element CustomerBookingFilterCriteriaDetailType
 * 
 * 
 */
public class CustomerBookingFilterCriteriaDetailType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -6753917061119664842L;

	/**
	 * Anbieter ausblenden
	 */
	public boolean hideOtherVehicles;

	public CustomerBookingFilterCriteriaDetailType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		// getBooleanProperty yields a primitive, so the flag has no null state, unlike the
		// optional objects that contain it.
		hideOtherVehicles = response.getBooleanProperty("hideOtherVehicles");
	}

	@Override
	protected String getDefaultName()
	{
		return "CustomerBookingFilterCriteriaDetailType";
	}
}
