/*
 * Describes a geographic search as a centre position plus a radius. An instance is either built by
 * hand from a GeoPosType or parsed from a response, and createRequestObject writes it out.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element GeoPosSearchType
 * 
 * 
 */
public class GeoPosSearchType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= 5797340003187103587L;

	/**
	 * Mittelpunkt (optional)
	 */
	public GeoPosType geoPos;
	/**
	 * Radius (optional)
	 */
	public long radius;

	public GeoPosSearchType(SoapObject response)
	{
		super(response);
	}

	public GeoPosSearchType(GeoPosType geoPos)
	{
		this.geoPos = geoPos;
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		SoapObject geoPos_object = (SoapObject)response.getPropertyOrNull("geoPos");
		if(geoPos_object != null)
		{
			geoPos = new GeoPosType(geoPos_object);
		}
		radius = response.getLongProperty("radius");
	}

	@Override
	public void createRequestObject(SoapObject request_object)
	{
		addOptionalProperty("geoPos", this.geoPos, request_object);
		// A radius of zero or less is omitted, so a search built from a position alone sends only
		// geoPos. A radius of 500 is sent as the string 500.
		if(this.radius > 0)
		{
			request_object.addProperty("radius", String.valueOf(this.radius));
		}
	}

	@Override
	protected String getDefaultName()
	{
		return "GeoPosSearchType";
	}
}
