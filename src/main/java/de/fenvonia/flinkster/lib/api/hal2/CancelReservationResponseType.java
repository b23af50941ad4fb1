/*
 * CancelReservationResponseType holds the result of a cancellation read from SOAP: the booking,
 * the address a confirmation went to, and any warnings. Each part is optional, and an absent one
 * stays null.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class CancelReservationResponseType extends HAL2Object implements
		Serializable
{
	
	private static final long serialVersionUID = 3899400484134933694L;

	public BookingInfoType booking;
	
	public String recipientEmailAddress;

	public HalWarningListType warnings;
	
	public CancelReservationResponseType(SoapObject soap)
	{
		super(soap);
	}
	
	public CancelReservationResponseType()
	{
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		// The booking here is the summary BookingInfoType, not the detail type used by
		// CancelReservationDetailType.
		SoapObject sub = (SoapObject) soap.getPropertyOrNull("booking");
		if (sub != null)
		{
			this.booking = new BookingInfoType(sub);
		}
		
		this.recipientEmailAddress = soap.getStringPropertyOrNull("recipientEmailAddress");
		
		sub = (SoapObject) soap.getPropertyOrNull("warnings");
		if (sub != null)
		{
			this.warnings = new HalWarningListType(sub);
		}
	}
	

	@Override
	protected String getDefaultName()
	{
		return "CancelReservationResponseType";
	}
	
}
