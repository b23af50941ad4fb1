/*
 * Holds a customer's name parts read from a SOAP response and joins the first and last name for
 * display.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element CustomerInfoNameType
 * 
 * 
 */
public class CustomerInfoNameType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -3997511266633169954L;

	public String salutation;
	public String title;
	public String firstname;
	public String lastname;
	public GenderType gender;

	public CustomerInfoNameType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		salutation = response.getStringProperty("salutation");
		title = response.getStringProperty("title");
		firstname = response.getStringProperty("firstname");
		lastname = response.getStringProperty("lastname");
	}

	/**
	 * Joins firstname and lastname with one space, so A and B give "A B". Salutation and title are
	 * left out. Java string concatenation turns a null part into the text null.
	 */
	public String getNameString()
	{
		return firstname + " " + lastname;
	}

	@Override
	protected String getDefaultName()
	{
		return "CustomerInfoNameType";
	}
}
