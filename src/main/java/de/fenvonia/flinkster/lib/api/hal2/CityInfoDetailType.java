package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class CityInfoDetailType extends HAL2Object implements Serializable
{
	
	private static final long serialVersionUID = -4644378558451475230L;
	
	/**
	 * geo information for all returned city result
	 * default value is false
	 */
	public boolean geoPos;
	
	/**
	 * booking method for all returned city result
	 * default value is false
	 */
	public boolean bookMode;
	
	/**
	 * country information for all returned city result
	 * default value is false
	 */
	public boolean country;
	
	public CityInfoDetailType(SoapObject soap)
	{
		super(soap);
	}
	
	public CityInfoDetailType()
	{
	}
	
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		this.geoPos = soap.getBooleanProperty("geoPos");
		this.bookMode = soap.getBooleanProperty("bookMode");
		this.country = soap.getBooleanProperty("country");
	}
	
	@Override
	public void createRequestObject(SoapObject soap)
	{
		// A true flag is sent as an element with a null value, and a false flag is omitted. A
		// fresh instance therefore requests no details.
		if (this.geoPos)
		{
			soap.addProperty("geoPos", null);
		}
		if (this.bookMode)
		{
			soap.addProperty("bookMode", null);
		}
		if (this.country)
		{
			soap.addProperty("country", null);
		}
	}
	
	@Override
	protected String getDefaultName()
	{
		return "CityInfoDetailType";
	}
	
}
