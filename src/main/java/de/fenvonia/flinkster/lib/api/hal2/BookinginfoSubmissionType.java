/*
 * BookinginfoSubmissionType describes one booking info field read from a SOAP response: its id,
 * name, description, flags, display and value kinds, and any selection options. readFromResponse
 * maps the text of the two enum elements to constants by exact name, and the private mappers do
 * that lookup.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class BookinginfoSubmissionType extends HAL2Object implements
		Serializable
{
	
	private static final long serialVersionUID = 1909483220517059521L;
	
	/**
	 * unique ID
	 */
	public int uid;
	
	public String name;
	
	public String description;
	
	public boolean mandatory;
	
	public boolean readOnly;
	
	public boolean inquire;
	
	public BookingInfoDisplayType displayType;
	
	public BookingInfoValueType valueType;
	
	/**
	 * for valueType=selection only
	 */
	public ArrayList<BookingInfoSelectionValueType> options;
	
	public BookinginfoSubmissionType(SoapObject soap)
	{
		super(soap);
	}
	
	public boolean isNumber()
	{
		// False when valueType was never read, as well as for every kind other than number.
		return ((this.valueType != null) && (this.valueType == BookingInfoValueType.number));
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		this.uid = soap.getIntProperty("uid");
		this.name = soap.getStringProperty("name");
		this.description = soap.getStringPropertyOrNull("description");
		
		this.mandatory = soap.getBooleanProperty("mandatory");
		this.readOnly = soap.getBooleanProperty("readOnly");
		this.inquire = soap.getBooleanProperty("inquire");
		
		// Both enum lookups are skipped when the element is absent, so the field stays null.
		String n = soap.getStringPropertyOrNull("displayType");
		if (n != null)
		{
			this.displayType = mapDisplayType(n);
		}
		
		n = soap.getStringPropertyOrNull("valueType");
		if (n != null)
		{
			this.valueType = mapValueType(n);
		}
		
		// The list is always created, even when there are no options, so after reading it is empty
		// rather than null.
		this.options = new ArrayList<BookingInfoSelectionValueType>(0);
		for (SoapObject sub : soap.getPropertyList("options"))
		{
			this.options.add(new BookingInfoSelectionValueType(sub));
		}
	}
	
	private BookingInfoDisplayType mapDisplayType(String value)
	{
		// Enum.valueOf matches the exact constant name: "YesNo" maps, but "yesno" throws
		// IllegalArgumentException and aborts the read.
		return BookingInfoDisplayType.valueOf(value);
	}
	
	private BookingInfoValueType mapValueType(String value)
	{
		return BookingInfoValueType.valueOf(value);
	}
	
	@Override
	protected String getDefaultName()
	{
		return "BookinginfoSubmissionType";
	}
}
