package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class CancelReservationRequestType extends HAL2Object implements
		Serializable
{
	
	private static final long serialVersionUID = -8615975180369421660L;
	
	public CancelReservationRequestType(SoapObject soap)
	{
		super(soap);
	}
	
	public CancelReservationRequestType()
	{
	}
	
	/**
	 * technical user information
	 */
	public UserAuthentificationType technicalUser;
	
	/**
	 * Booking reference to be cancelled.
	 */
	public int bookingUID;
	
	/**
	 * If set to true, a confirmation email is requested.
	 */
	public boolean sendConfirmationEmail;
	
	/**
	 * Custom email address for sending confirmation email to.
	 */
	public String recipientEmailAddress;
	
	/**
	 * Custom cancellation note.
	 */
	public String cancelationNoteText;
	
	/**
	 * Requests to return booking detail information in the response.
	 */
	public CancelReservationDetailType detail;
	
	@Override
	public void createRequestObject(SoapObject soap)
	{
		// technicalUser and the inherited customer must both be set before building the request.
		soap.addProperty("technicalUser", this.technicalUser.createRequestObject());
		soap.addProperty("customer", this.customer.createRequestObject());
		// The booking reference is sent as a decimal string.
		soap.addProperty("bookingUID", Integer.toString(this.bookingUID));
		
		// The flag is only sent when true. False leaves the element out entirely.
		if (this.sendConfirmationEmail)
		{
			soap.addProperty("sendConfirmationEmail", true);
		}
		
		addOptionalProperty("recipientEmailAddress", this.recipientEmailAddress, soap);
		addOptionalProperty("cancelationNoteText", this.cancelationNoteText, soap);
		addOptionalProperty("detail", this.detail, soap); 
	}
	
	@Override
	protected String getDefaultName()
	{
		return "CancelReservationRequestType";
	}
}
