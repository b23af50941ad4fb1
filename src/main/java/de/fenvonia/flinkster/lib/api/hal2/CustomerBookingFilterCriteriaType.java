/*
 * Holds the customer's hideOtherVehicles flag as returned by the service, read once from the
 * response as a primitive boolean. CustomerInfoType parses it from its
 * customerBookingFilterCriteria child when that child is present.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element CustomerBookingFilterCriteriaType
 * 
 * 
 */
public class CustomerBookingFilterCriteriaType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= 4311871187818153597L;

	/**
	 * Anbieter ausblenden
	 */
	public boolean hideOtherVehicles;

	public CustomerBookingFilterCriteriaType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		hideOtherVehicles = response.getBooleanProperty("hideOtherVehicles");
	}

	@Override
	protected String getDefaultName()
	{
		return "CustomerBookingFilterCriteriaType";
	}
}
