package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class ChangeReservationRequestType extends HAL2Object implements
		Serializable
{
	
	private static final long serialVersionUID = 5201234668968496231L;
	
	public ChangeReservationRequestType(SoapObject soap)
	{
		super(soap);
	}
	
	public ChangeReservationRequestType()
	{
	}
	
	/**
	 * technical user information
	 */
	public UserAuthentificationType technicalUser;
	
	/**
	 * Booking reference to be changed.
	 */
	public int bookingUID;
	
	/**
	 * Desired begin time.
	 */
	public Calendar newDateBegin; 
	
	/**
	 * Desired end time.
	 */
	public Calendar newDateEnd; 
	
	/**
	 * If set to true, a confirmation email is requested.
	 */
	public boolean sendConfirmationEmail;
	
	/**
	 * Custom email address for sending confirmation email to.
	 */
	public String recipientEmailAddress;
	
	/**
	 * Custom change note.
	 */
	public String changeNoteText;
	
	/**
	 * Requests to return booking detail information in the response.
	 */
	public ChangeReservationDetailType detail;
	
	@Override
	public void createRequestObject(SoapObject soap)
	{
		// technicalUser and the inherited customer must both be set before building the request.
		soap.addProperty("technicalUser", this.technicalUser.createRequestObject());
		soap.addProperty("customer", this.customer.createRequestObject());
		soap.addProperty("bookingUID", Integer.toString(this.bookingUID));
		
		// Dates go through dateRequestString first, so addOptionalProperty receives its result
		// even when no new date is set.
		addOptionalProperty("newDateBegin", dateRequestString(this.newDateBegin), soap);
		addOptionalProperty("newDateEnd", dateRequestString(this.newDateEnd), soap); 
		
		// Unlike the cancel request, the flag is passed on whether it is true or false.
		addBooleanProperty("sendConfirmationEmail", this.sendConfirmationEmail, soap);
		
		addOptionalProperty("recipientEmailAddress", this.recipientEmailAddress, soap);
		addOptionalProperty("changeNoteText", this.changeNoteText, soap);
		addOptionalProperty("detail", this.detail, soap); 
	}
	
	@Override
	protected String getDefaultName()
	{
		return "ChangeReservationRequestType";
	}
}
