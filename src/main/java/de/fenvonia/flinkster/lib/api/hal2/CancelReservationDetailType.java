/*
 * CancelReservationDetailType wraps the detailed booking information optionally returned with a
 * cancellation. Its reader builds the booking only when the element is present.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class CancelReservationDetailType extends HAL2Object implements
		Serializable
{
	
	private static final long serialVersionUID = 4056698191058362218L;
	
	public BookingInfoDetailType booking;
	
	public CancelReservationDetailType(SoapObject soap)
	{
		super(soap);
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		// When the element is missing, booking stays null.
		SoapObject sub = (SoapObject) soap.getPropertyOrNull("booking");
		if (sub != null)
		{
			this.booking = new BookingInfoDetailType(sub);
		}
	}
	
	@Override
	protected String getDefaultName()
	{
		return "CancelReservationDetailType";
	}
	
}
