/*
 * ChangeReservationResponseType holds the result of a booking change read from SOAP: the updated
 * booking, the confirmation address and any warnings. Each part is optional, and an absent one
 * stays null.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ChangeReservationResponseType extends HAL2Object implements
		Serializable
{
	
	private static final long serialVersionUID = 4519996230999512874L;

	public BookingInfoType booking;
	
	public String recipientEmailAddress;

	public HalWarningListType warnings;
	
	public ChangeReservationResponseType(SoapObject soap)
	{
		super(soap);
	}
	
	public ChangeReservationResponseType()
	{
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		// The booking here is the summary BookingInfoType, not the detail type used by
		// ChangeReservationDetailType.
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
		return "ChangeReservationResponseType";
	}
	
}
