/*
 * CityInfoType is one city entry from a SOAP response. It always reads the id and name. Country,
 * position and booking mode are nested elements that are wrapped only when present, so what a
 * caller gets depends on the detail flags of the request.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class CityInfoType extends HAL2Object implements Serializable
{
	
	private static final long serialVersionUID = -814026400426141582L;
	
	/**
	 * unique ID
	 */
	public int uid;
	
	public String name;
	
	public CountryType country;
	
	/**
	 * optional
	 */
	public GeoPosType geoPos;
	
	/**
	 * optional
	 */
	public BookModeType bookMode;
	
	
	public CityInfoType(SoapObject soap)
	{
		super(soap);
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		this.uid = soap.getIntProperty("uid");
		// Read with the non-OrNull getter, unlike the optional elements below.
		this.name = soap.getStringProperty("name");
		
		SoapObject cou = (SoapObject) soap.getPropertyOrNull("country");
		if (cou != null)
		{
			this.country = new CountryType(cou);
		}
		
		// Each optional element is cast to SoapObject and wrapped; a missing one leaves the field
		// null.
		SoapObject geo = (SoapObject) soap.getPropertyOrNull("geoPos");
		if (geo != null)
		{
			this.geoPos = new GeoPosType(geo);
		}
		
		SoapObject book = (SoapObject) soap.getPropertyOrNull("bookMode");
		if (book != null)
		{
			this.bookMode = new BookModeType(book);
		}
	}
	
	@Override
	protected String getDefaultName()
	{
		return "CityInfoType";
	}
	
}
