/*
 * Collects the data for a booking prefill request and writes it into an outgoing SOAP object.
 * Callers set the public fields, add booking info entries one at a time, and then call
 * createRequestObject, which appends every value in a fixed order. The entry list is created
 * lazily, so it stays null until the first entry is added.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class PrefillBookingRequestType extends HAL2Object implements Serializable
{

	private static final long serialVersionUID = -7403799491207660395L;
	/**
	 * Die UID einer MembershipCard des Kunden.
	 */
	public int membershipCardUID;
	/**
	 * Liste der Buchungsinfo-Einträge für die Rechnung
	 */
	public ArrayList<BookingInfoEntryType> bookingInfoEntries;
	/**
	 * Buchungstext
	 */
	public String bookingText;
	/**
	 * Ob der Buchungstext in der Rechnung angezeigt wird
	 */
	public boolean showBookingTextInInvoice;
	/**
	 * Email Adresse des Empfängers.
	 */
	public String recipientEmailAddress;
	/**
	  * Ob eine Bestätigung per Email verschickt werden soll.
	  */
	public boolean sendConfirmationEmail;

	/**
	 * Creates the entry list on first use, so addBookingInfoEntry never works on null.
	 */
	private ArrayList<BookingInfoEntryType> getBookingInfoEntries()
	{
		if (this.bookingInfoEntries == null)
			this.bookingInfoEntries = new ArrayList<BookingInfoEntryType>();
		return this.bookingInfoEntries;
	}
	
	public void addBookingInfoEntry (BookingInfoEntryType entry)
	{
		this.getBookingInfoEntries().add(entry);
	}
	
	public PrefillBookingRequestType(SoapObject response)
	{
		super(response);
	}

	public PrefillBookingRequestType()
	{
	}

	@Override
	public void createRequestObject(SoapObject requestObject)
	{
		requestObject.addProperty("membershipCardUID", Integer.toString(membershipCardUID));
		// A null list, meaning no entry was ever added, writes no bookingInfoEntry element;
		// otherwise there is one element per entry, in list order.
		if (this.bookingInfoEntries != null)
		{
			for (BookingInfoEntryType entry : this.bookingInfoEntries )
				requestObject.addProperty("bookingInfoEntry", entry.createRequestObject());
		}
		requestObject.addProperty("bookingText", bookingText);
		// Booleans go out as the text "true" or "false".
		requestObject.addProperty("showBookingTextInInvoice", Boolean.toString(showBookingTextInInvoice));
		requestObject.addProperty("recipientEmailAddress", recipientEmailAddress);
		requestObject.addProperty("sendConfirmationEmail", Boolean.toString(sendConfirmationEmail));
		
	}

	@Override
	protected String getDefaultName()
	{
		return "PrefillBookingRequestType";
	}


}
