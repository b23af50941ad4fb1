/*
 * Holds a country read from a SOAP response as a numeric uid and a name. Both are taken with the
 * plain getters, not the OrNull variants used for optional elements.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element CountryType
 * 
 * 
 */
public class CountryType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -490115718261631355L;

	public int uid;
	public String name;

	public CountryType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		uid = response.getIntProperty("uid");
		name = response.getStringProperty("name");
	}

	@Override
	protected String getDefaultName()
	{
		return "CountryType";
	}
}
