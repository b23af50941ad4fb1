/*
 * Wraps an optional booking detail element from a SOAP response and leaves booking null when the
 * element is absent. It is the type of the detail field of GetBookingInfoRequestType.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element GetBookingInfoDetailType
 * 
 * 
 */
public class GetBookingInfoDetailType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -4228246104899704612L;

	/**
	 * Buchungsdaten (optional)
	 */
	public BookingInfoDetailType booking;

	public GetBookingInfoDetailType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		SoapObject booking_object = (SoapObject)response.getPropertyOrNull("booking");
		if(booking_object != null)
		{
			booking = new BookingInfoDetailType(booking_object);
		}
	}

	@Override
	protected String getDefaultName()
	{
		return "GetBookingInfoDetailType";
	}
}
