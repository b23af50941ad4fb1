/*
 * Parses a booking-info reply into a list of bookings and optional warnings.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element GetBookingInfoResponseType
 * 
 * 
 */
public class GetBookingInfoResponseType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= 7833812327648173716L;

	/**
	 * Liste von Buchungen (optional)
	 */
	public ArrayList<BookingInfoType> booking;
	/**
	 * Warnhinweise (optional)
	 */
	public HalWarningListType warnings;

	public GetBookingInfoResponseType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		// The list is allocated before the loop, so a reply without booking elements yields an
		// empty list. Each element becomes one BookingInfoType, kept in reply order.
		booking = new ArrayList<BookingInfoType>(0);
		for (SoapObject o : response.<SoapObject>getPropertyList("booking"))
		{
			booking.add(new BookingInfoType(o));
		}
		// Warnings come as a single child element. When it is missing, warnings stays null, so
		// callers must check it.
		SoapObject warnings_object = (SoapObject)response.getPropertyOrNull("warnings");
		if(warnings_object != null)
		{
			warnings = new HalWarningListType(warnings_object);
		}
	}

	@Override
	protected String getDefaultName()
	{
		return "GetBookingInfoResponseType";
	}
}
